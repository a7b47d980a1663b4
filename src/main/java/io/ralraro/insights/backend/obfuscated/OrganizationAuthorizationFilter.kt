/*
 * Enforces that a request carrying an orgId parameter, or an /api/organizations/{orgId} path,
 * comes from a user of that organization, using the principal that an earlier authentication
 * step stored in the security context. Super admins skip the check, and requests with no orgId or
 * no InsightsUserDetails principal pass through unchecked.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.InsightsUserDetails

import jakarta.servlet.FilterChain
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.stereotype.Component
import org.springframework.web.filter.OncePerRequestFilter

@Component
@Qualifier("ralraro.OrganizationAuthorizationFilter")
class OrganizationAuthorizationFilter : OncePerRequestFilter() {
    override fun doFilterInternal(
        request: HttpServletRequest,
        response: HttpServletResponse,
        filterChain: FilterChain
    ) {
        val orgId = request.getParameter("orgId")
            ?: request.requestURI.substringAfter("/api/organizations/", "").substringBefore('/').ifEmpty { null }

        if (orgId != null) {
            val authentication = SecurityContextHolder.getContext().authentication

            if (authentication != null && authentication.principal is InsightsUserDetails) {
                val userDetails = authentication.principal as InsightsUserDetails
                val user = userDetails.user

                if (user?.isSuperAdmin == true) {
                    // Returning right after forwarding keeps the chain from being invoked a second
                    // time.
                    filterChain.doFilter(request, response)
                    return
                }

                // A null user or organization also fails, since null never equals a non-null
                // orgId; a user in org "a1" requesting orgId=b2 throws.
                if (user?.organization?.id != orgId) {
                    throw OrganizationAccessException()
                }
            }
        }

        filterChain.doFilter(request, response)
    }
}
