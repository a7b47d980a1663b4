/*
 * Handles session sign-in over JSON. Login and register both finish by asking CookieService for a
 * cookie built from the loaded InsightsUserDetails, then return it in a Set-Cookie header along
 * with the user's profile. Logout sends the cookie that CookieService produces for clearing. The
 * two SSO endpoints map an email's domain to an organization through OrganizationService, either
 * to build a SAML authenticate URL or only to report whether such an organization exists.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.InsightsUserDetails
import io.ralraro.insights.backend.internal.models.dtos.request.LoginRequest
import io.ralraro.insights.backend.internal.models.dtos.request.RegisterRequest
import io.ralraro.insights.backend.internal.models.dtos.user.UserProfile

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.security.authentication.AuthenticationManager
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken
import org.springframework.security.core.userdetails.UserDetailsService
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.servlet.support.ServletUriComponentsBuilder

@RestController
@Qualifier("ralraro.Auth")
@RequestMapping("/api/auth")
class AuthController(
    private val authenticationManager: AuthenticationManager,
    private val userDetailsService: UserDetailsService,
    private val userService: UserService,
    private val organizationService: OrganizationService,
    private val authCookieService: CookieService
) {

    /**
     * The steps must run in this order: authenticate throws on bad credentials, so recordLogin and
     * cookie creation happen only for a verified user. The cast requires the UserDetailsService to
     * return an InsightsUserDetails.
     */
    @PostMapping("/login")
    fun login(@RequestBody request: LoginRequest): ResponseEntity<UserProfile> {
        authenticationManager.authenticate(
            UsernamePasswordAuthenticationToken(request.email, request.password)
        )
        val userDetails = userDetailsService.loadUserByUsername(request.email) as InsightsUserDetails
        userService.recordLogin(request.email)
        val cookie = authCookieService.createCookie(userDetails)
        return ResponseEntity.ok()
            .header(HttpHeaders.SET_COOKIE, cookie.toString())
            .body(userDetails.userProfile)
    }

    /**
     * A known email is rejected with MessageException before any user is created. After that, a
     * login is recorded and the cookie issued at once, so a new user is signed in on creation and
     * receives 201 instead of 200.
     */
    @PostMapping("/register")
    fun register(@RequestBody request: RegisterRequest): ResponseEntity<UserProfile> {
        if (userService.findUserByEmail(request.email) != null) {
            throw MessageException("Email ${request.email} is already registered")
        }

        userService.registerUser(
            email = request.email,
            rawPassword = request.password
        )

        userService.recordLogin(request.email)
        // Loading happens after registerUser and recordLogin, so the profile returned reflects the
        // freshly stored user.
        val userDetails = userDetailsService.loadUserByUsername(request.email) as InsightsUserDetails

        val cookie = authCookieService.createCookie(userDetails)
        return ResponseEntity.status(HttpStatus.CREATED)
            .header(HttpHeaders.SET_COOKIE, cookie.toString())
            .body(userDetails.userProfile)
    }

    @PostMapping("/logout")
    fun logout(): ResponseEntity<Void> {
        val cookie = authCookieService.clearCookie()
        return ResponseEntity.ok()
            .header(HttpHeaders.SET_COOKIE, cookie.toString())
            .build()
    }

    /**
     * A failed organization lookup is not caught here, unlike in checkEmail, so its exception
     * leaves this method as thrown.
     */
    @PostMapping("/sso/redirect")
    fun ssoRedirect(@RequestBody request: Map<String, String>): ResponseEntity<Any> {
        val email = request["email"] ?: return ResponseEntity.badRequest().body(mapOf("message" to "Email required"))

        // substringAfter returns the whole string when there is no "@", so an input of "ann" is
        // looked up as the domain "ann".
        val domain = email.substringAfter("@")
        val info = organizationService.getOrganizationByDomain(domain)
        val simpleRedirectUri = ServletUriComponentsBuilder.fromCurrentContextPath()
            .path("/saml2/authenticate/").path(info.name.lowercase().replace(" ", "-")).toUriString()

        return ResponseEntity.ok(mapOf("redirectUrl" to simpleRedirectUri))
    }

    @PostMapping("/check-email")
    fun checkEmail(@RequestBody request: Map<String, String>): ResponseEntity<Any> {
        val email = request["email"] ?: return ResponseEntity.badRequest().body(mapOf("message" to "Email required"))

        // A MessageException from the lookup is read as "no SSO organization" and still yields
        // 200. Any other failure becomes a 400 carrying its message.
        try {
            organizationService.getOrganizationByDomain(email.substringAfter("@"))
            return ResponseEntity.ok(mapOf("hasSso" to true, "email" to email))
        } catch (ignored: MessageException) {
            return ResponseEntity.ok(mapOf("hasSso" to false, "email" to email))
        } catch(e: Exception) {
            return ResponseEntity.badRequest().body(mapOf("message" to e.message))
        }
    }
}
