/*
 * Assembles the single HTTP security filter chain: CSRF off, path-based access rules, stateless
 * sessions, SAML login through SamlConfig, and JSON error responses for authentication and access
 * failures. Requests pass through three custom filters in a fixed order ahead of the
 * username/password filter. SAML login failures, unauthenticated requests and denied access all
 * write their output through the same ErrorResponseService, so clients see one error format. A
 * BCrypt password encoder and the framework-built AuthenticationManager are also exposed as beans.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.ErrorResponse
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.security.access.AccessDeniedException
import org.springframework.security.authentication.AuthenticationManager
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration
import org.springframework.security.config.annotation.web.builders.HttpSecurity
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity
import org.springframework.security.config.annotation.web.configurers.AuthorizeHttpRequestsConfigurer
import org.springframework.security.config.annotation.web.configurers.CsrfConfigurer
import org.springframework.security.config.annotation.web.configurers.ExceptionHandlingConfigurer
import org.springframework.security.config.annotation.web.configurers.SessionManagementConfigurer
import org.springframework.security.config.http.SessionCreationPolicy
import org.springframework.security.core.AuthenticationException
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder
import org.springframework.security.crypto.password.PasswordEncoder
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository
import org.springframework.security.web.SecurityFilterChain
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter

@Configuration
@Qualifier("ralraro.SecurityConfig")
@EnableWebSecurity
class SecurityConfig(
    private val securityExceptionFilter: SecurityExceptionFilter,
    private val tokenFilter: JwtAuthenticationFilter,
    private val orgAccessFilter: OrganizationAuthorizationFilter,
    private val errorWriter: ErrorResponseService,
    private val successHandler: SamlAuthenticationSuccessHandler,
    private val samlConfig: SamlConfig,
    // Passed to the SAML login setup; when null, Spring Security's default repository is used.
    private val registrationRepository: RelyingPartyRegistrationRepository?
) {
    companion object {
        private fun disableCsrf(csrf: CsrfConfigurer<HttpSecurity>) {
            // With CSRF disabled, state-changing requests such as POST are accepted without a CSRF
            // token.
            csrf.disable()
        }

        private fun configureAuthorization(
            requests: AuthorizeHttpRequestsConfigurer<HttpSecurity>.AuthorizationManagerRequestMatcherRegistry
        ) {
            // Matchers are checked in order and the first match decides. The listed public paths
            // need no authentication, and anyRequest() must stay last so that every other path
            // requires an authenticated principal. For example, /api/auth/login is permitted,
            // while /api/orgs/5/members must be authenticated.
            requests
                .requestMatchers("/").permitAll()
                .requestMatchers("/actuator/**").permitAll()
                .requestMatchers("/api/auth/**").permitAll()
                .requestMatchers("/api/github-build-report").permitAll()
                .requestMatchers("/api/build-report").permitAll()
                .requestMatchers("/api/contracts/operations").permitAll()
                .requestMatchers("/api/orgs/**/preauth").permitAll()
                .requestMatchers("/api/orgs/**/consume").permitAll()
                .requestMatchers("/login/**").permitAll()
                .requestMatchers("/saml2/**").permitAll()
                .requestMatchers("/dashboard/**").permitAll()
                .requestMatchers("/favicon.ico").permitAll()
                .anyRequest().authenticated()
        }

        private fun configureSessions(session: SessionManagementConfigurer<HttpSecurity>) {
            // With STATELESS, Spring Security neither creates nor uses an HttpSession to hold the
            // security context, so each request must authenticate on its own through the filters
            // added below.
            session.sessionCreationPolicy(SessionCreationPolicy.STATELESS)
        }
    }

    @Bean
    fun securityFilterChain(http: HttpSecurity): SecurityFilterChain {
        http
            .csrf { csrf -> disableCsrf(csrf) }
            .authorizeHttpRequests { requests -> configureAuthorization(requests) }
            .sessionManagement { session -> configureSessions(session) }

        // SSO (SAML)
        samlConfig.configureSamlLogin(http, successHandler, registrationRepository)

        // This customizer applies to the same saml2Login configurer that configureSamlLogin uses.
        // It adds a failure handler that turns a failed SAML authentication into an ErrorResponse
        // written by errorWriter, instead of the default failure handling. Under the trial profile
        // there is no registration repository and no SAML login to customize.
        if (registrationRepository != null) http.saml2Login {
            it.failureHandler { _, response, authException ->
                errorWriter.writeErrorResponse(response, ErrorResponse.fromAuthException(authException))
            }
        }

        http.exceptionHandling { exception -> configureExceptionHandling(exception) }

        // The resulting order is securityExceptionFilter, then tokenFilter, then orgAccessFilter,
        // all ahead of UsernamePasswordAuthenticationFilter. addFilterAfter anchors on a filter
        // class that is already registered, so securityExceptionFilter must be added before
        // tokenFilter, and tokenFilter before orgAccessFilter.
        http
            .addFilterBefore(securityExceptionFilter, UsernamePasswordAuthenticationFilter::class.java)
            .addFilterAfter(tokenFilter, securityExceptionFilter::class.java)
            .addFilterAfter(orgAccessFilter, tokenFilter::class.java)

        // build() finalizes the chain, so every customizer above must be applied before this call.
        return http.build()
    }

    @Bean
    fun passwordEncoder(): PasswordEncoder {
        // Each encode call uses a fresh random salt, so the same password encodes to different
        // hashes; compare passwords with matches(), not by equality of hashes.
        return BCryptPasswordEncoder()
    }

    @Bean
    fun authenticationManager(authConfig: AuthenticationConfiguration): AuthenticationManager {
        // Exposes the AuthenticationManager that Spring builds from the registered authentication
        // providers, so other beans can inject it.
        return authConfig.getAuthenticationManager()
    }

    private fun configureExceptionHandling(exception: ExceptionHandlingConfigurer<HttpSecurity>) {
        // Invoked when a request to a protected path arrives without valid authentication.
        exception.authenticationEntryPoint { request, response, authException ->
            writeAuthenticationError(request, response, authException)
        }
        // Invoked when an authenticated request is refused by authorization.
        exception.accessDeniedHandler { request, response, accessDeniedException ->
            writeAccessDenied(request, response, accessDeniedException)
        }
    }

    /**
     * The request is ignored; the response body is built only from the exception.
     */
    private fun writeAuthenticationError(
        _request: jakarta.servlet.http.HttpServletRequest,
        response: jakarta.servlet.http.HttpServletResponse,
        authException: AuthenticationException
    ) {
        val errorResponse = ErrorResponse.fromAuthException(authException)
        errorWriter.writeErrorResponse(response, errorResponse)
    }

    private fun writeAccessDenied(
        _request: jakarta.servlet.http.HttpServletRequest,
        response: jakarta.servlet.http.HttpServletResponse,
        accessDeniedException: AccessDeniedException
    ) {
        val errorResponse = ErrorResponse.fromAccessDeniedException(accessDeniedException)
        errorWriter.writeErrorResponse(response, errorResponse)
    }
}
