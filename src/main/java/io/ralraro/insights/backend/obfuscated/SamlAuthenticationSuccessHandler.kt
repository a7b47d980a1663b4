/*
 * Completes a SAML login by matching the asserted NameID email to a local user. A missing user is
 * onboarded and attached to the organization found by the email's domain, and a password account
 * is switched to SSO. It then issues a JWT in an HttpOnly "jwt" cookie and redirects to the
 * dashboard SSO page, carrying the email and organization list as URL-encoded JSON. Failures
 * before the cookie is set are answered with a JSON error body and a 400 or 500 status instead of
 * a redirect.
 */
package io.ralraro.insights.backend.obfuscated

import com.fasterxml.jackson.databind.ObjectMapper

import io.ralraro.insights.backend.internal.models.domain.AccountAuthnType
import io.ralraro.insights.backend.internal.models.domain.User
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgInfo

import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.time.Duration

import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Lazy
import org.springframework.core.env.Environment
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseCookie
import org.springframework.security.core.Authentication
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticatedPrincipal
import org.springframework.security.saml2.provider.service.authentication.Saml2Authentication
import org.springframework.security.web.authentication.AuthenticationSuccessHandler
import org.springframework.stereotype.Component
import org.springframework.transaction.annotation.Transactional

@Component("customSamlAuthenticationSuccessHandler")
class SamlAuthenticationSuccessHandler(
    @Lazy private val samlUserService: UserService,
    private val tokenProvider: JwtUtil,
    private val objectMapper: ObjectMapper,
    @Value("\${jwt.expiration}") var jwtExpiration: Long = 0,
    private val environment: Environment,
    private val organizationService: OrganizationService,
) : AuthenticationSuccessHandler {

    @Transactional
    override fun onAuthenticationSuccess(
        request: HttpServletRequest,
        response: HttpServletResponse,
        authentication: Authentication
    ) {
        // Any other Authentication type gets a 500 with a JSON error, and no cookie or redirect is
        // sent.
        if (authentication !is Saml2Authentication) {
            response.status = HttpStatus.INTERNAL_SERVER_ERROR.value()
            objectMapper.writeValue(response.writer, mapOf("error" to "Unexpected authentication type"))
            return
        }

        // The cast is unchecked, so a different principal type would throw here.
        val saml2User = authentication.principal as Saml2AuthenticatedPrincipal
        val email = saml2User.name
        val attributes = saml2User.attributes

        if (email == null) {
            response.status = HttpStatus.BAD_REQUEST.value()
            objectMapper.writeValue(response.writer, mapOf("error" to "Email (NameID) not found in SAML assertion"))
            return
        }

        var userFromRepo: User? = samlUserService.findUserByEmail(email)

        val domain = email.substringAfter("@")
        val organization = organizationService.getOrganizationByDomain(domain)

        if (userFromRepo == null) {
            // If onboarding or adding the user to the organization fails, the user gets a 500
            // whose message includes the exception text.
            try {
                val userId = samlUserService.onboardSamlUser(email, attributes)
                userFromRepo = organizationService.addUserToOrganization(userId, organization.id)
            } catch (e: Exception) {
                response.status = HttpStatus.INTERNAL_SERVER_ERROR.value()
                objectMapper.writeValue(response.writer, mapOf("error" to "Failed to onboard user: ${e.message}"))
                return
            }
        } else if (userFromRepo.accountAuthnType == AccountAuthnType.PASSWORD) {
            // Only password accounts are switched, so an existing SSO user is left unchanged.
            samlUserService.setAuthnType(userFromRepo.email, AccountAuthnType.SSO)
        }

        samlUserService.recordLogin(email)

        // The token and the profile carry only the organization matched by domain.
        val organizations: List<OrgInfo> = listOf(organization)
        val token = tokenProvider.createToken(userFromRepo.email, organizations)

        response.contentType = "application/json"
        response.characterEncoding = "UTF-8"

        val responseBody = mapOf(
            "email" to userFromRepo.email,
            "organizations" to organizations
        )

        val isProd = environment.activeProfiles.contains("prod")

        // In prod the cookie is Secure and SameSite=Strict. Elsewhere it is not Secure, so
        // browsers also send it over plain HTTP, and it uses Lax. Its max-age matches
        // jwtExpiration.
        response.setHeader("Set-Cookie", (ResponseCookie.from("jwt", token)
            .httpOnly(true)
            .secure(isProd)
            .path("/")
            .maxAge(Duration.ofSeconds(jwtExpiration))
            .sameSite(if (isProd) "Strict" else "Lax") // Avoid SameSite=None!
            .build()).toString()
        )

        // The profile parameter is the JSON {"email":…,"organizations":[…]} encoded for a query
        // string.
        response.sendRedirect(
            "/dashboard/login-sso?profile=" +
                    URLEncoder.encode(objectMapper.writeValueAsString(responseBody), StandardCharsets.UTF_8)
        )
    }

}
