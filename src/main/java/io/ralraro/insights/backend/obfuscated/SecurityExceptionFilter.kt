/*
 * Wraps the rest of the filter chain so that any AuthException thrown further down is turned into
 * an ErrorResponse and written to the response instead of propagating.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.ErrorResponse

import jakarta.servlet.FilterChain
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Component
import org.springframework.web.filter.OncePerRequestFilter

@Component
@Qualifier("ralraro.SecurityExceptionFilter")
class SecurityExceptionFilter(
    private val errorResponseWriter: ErrorResponseService
) : OncePerRequestFilter() {

    override fun doFilterInternal(
        request: HttpServletRequest,
        response: HttpServletResponse,
        filterChain: FilterChain
    ) {
        try {
            filterChain.doFilter(request, response)
        } catch (ex: AuthException) {
            val errorResponse = ErrorResponse.fromInsightsSecurityException(ex)
            errorResponseWriter.writeErrorResponse(response, errorResponse)
        }
    }
}
