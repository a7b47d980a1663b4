/*
 * Authenticates a request from a JWT and stores the result in Spring Security's context before
 * passing the request on. The token comes from the "jwt" cookie or, failing that, a Bearer
 * Authorization header. Its subject selects the user details to load, and its role and super-admin
 * flag become granted authorities. Library and lookup failures are rethrown as the program's own
 * exceptions, and the chain continues only when nothing was thrown.
 */
package io.ralraro.insights.backend.obfuscated

import io.jsonwebtoken.ExpiredJwtException
import io.jsonwebtoken.MalformedJwtException
import io.jsonwebtoken.security.SignatureException

import jakarta.servlet.FilterChain
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken
import org.springframework.security.core.authority.SimpleGrantedAuthority
import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.security.core.userdetails.UserDetailsService
import org.springframework.security.core.userdetails.UsernameNotFoundException
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource
import org.springframework.stereotype.Component
import org.springframework.web.filter.OncePerRequestFilter

@Component
@Qualifier("ralraro.JwtAuthenticationFilter")
class JwtAuthenticationFilter(
    private val userDetailsService: UserDetailsService,
    private val tokenProvider: JwtUtil
) : OncePerRequestFilter() {

    override fun doFilterInternal(
        request: HttpServletRequest,
        response: HttpServletResponse,
        filterChain: FilterChain
    ) {
        // The cookie wins when both are present. substring(7) drops the seven-character "Bearer "
        // prefix, so "Bearer abc" yields "abc", and a header without that exact prefix gives null.
        val token = extractJwtCookie(request)
            ?: request.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ") }?.substring(7)

        try {
            // A missing or invalid token skips authentication without error, leaving the request
            // anonymous, but exceptions raised while validating or parsing are still mapped below.
            if (token != null && tokenProvider.isValid(token)) {
                val username = tokenProvider.getSubject(token)

                val role = tokenProvider.getRole(token)
                val isSuperAdmin = tokenProvider.isSuperAdmin(token)

                val userDetails = userDetailsService.loadUserByUsername(username)
                val authorities = mutableListOf<SimpleGrantedAuthority>()

                if (role != null) {
                    // Role "ADMIN" becomes authority "ROLE_ADMIN", and a null role adds nothing
                    // here.
                    authorities.add(SimpleGrantedAuthority("ROLE_$role"))
                }

                // The role check stops ROLE_SUPER_ADMIN from being added twice when the role claim
                // already names it.
                if (isSuperAdmin && role != "SUPER_ADMIN") {
                    authorities.add(SimpleGrantedAuthority("ROLE_SUPER_ADMIN"))
                }

                // Every authenticated request ends up holding ROLE_USER, so role ADMIN gives
                // [ROLE_ADMIN, ROLE_USER].
                if (authorities.none { it.authority == "ROLE_USER" }) {
                    authorities.add(SimpleGrantedAuthority("ROLE_USER"))
                }

                // Credentials are null because the token already proved identity, and the
                // constructor that takes authorities marks the token as authenticated.
                val auth = UsernamePasswordAuthenticationToken(userDetails, null, authorities)
                auth.details = WebAuthenticationDetailsSource().buildDetails(request)
                SecurityContextHolder.getContext().setAuthentication(auth)
            }
        } catch (e: ExpiredJwtException) {
            throw TokenExpiredException(cause = e)
        } catch (e: SignatureException) {
            throw InvalidTokenException(cause = e)
        } catch (e: MalformedJwtException) {
            throw MalformedTokenException(cause = e)
        } catch (e: UsernameNotFoundException) {
            throw UserNotFoundException(cause = e)
        } catch (e: Exception) {
            // Catch order matters: the specific JWT and lookup exceptions are matched first, and
            // any other failure inside the block is wrapped here.
            throw AuthenticationFailedException(cause = e)
        }

        filterChain.doFilter(request, response)
    }

    private fun extractJwtCookie(request: HttpServletRequest): String? {
        // getCookies returns null when the request carries no cookies.
        val cookies = request.cookies ?: return null

        // If several cookies are named "jwt", the first one wins.
        return cookies.firstOrNull { it.name == "jwt" }?.value
    }
}
