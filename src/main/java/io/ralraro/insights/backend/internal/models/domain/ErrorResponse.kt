/*
 * Builds the body sent back for failed requests from three kinds of security exception. Each
 * factory picks an HTTP status and copies its numeric value and reason phrase into status and
 * error. It uses the exception's message, or a fixed fallback when that message is null, and sets
 * errorCode. timestamp is read from the local clock when the instance is made and is stored as
 * LocalDateTime's ISO-8601 text, with no zone offset.
 */
package io.ralraro.insights.backend.internal.models.domain

import io.ralraro.insights.backend.obfuscated.AuthException
import java.time.LocalDateTime
import org.springframework.http.HttpStatus
import org.springframework.security.access.AccessDeniedException
import org.springframework.security.core.AuthenticationException

/**
 * Standard error response DTO for API errors
 */
data class ErrorResponse(
    val timestamp: String = LocalDateTime.now().toString(),
    val status: Int,
    val error: String,
    val message: String,
    val errorCode: String = ""
) {
    companion object {
        /**
         * Create an error response from an AuthException
         */
        fun fromInsightsSecurityException(exception: AuthException): ErrorResponse {
            // An AuthException always yields 401. Its errorCode is the name of the exception's
            // errorType, so the code varies with the failure kind while the status stays the same.
            val status = HttpStatus.UNAUTHORIZED
            return ErrorResponse(
                status = status.value(),
                error = status.reasonPhrase,
                message = exception.message ?: "Security error",
                errorCode = exception.errorType.name
            )
        }
        
        /**
         * Create an error response from an AuthenticationException
         */
        fun fromAuthException(exception: AuthenticationException): ErrorResponse {
            // This also yields 401 but with a fixed errorCode. Clients can tell this failure from
            // an AuthException only by errorCode and message.
            val status = HttpStatus.UNAUTHORIZED
            return ErrorResponse(
                status = status.value(),
                error = status.reasonPhrase,
                message = exception.message ?: "Authentication required to access this resource",
                errorCode = "AUTHENTICATION_REQUIRED"
            )
        }
        
        /**
         * Create an error response from an AccessDeniedException
         */
        fun fromAccessDeniedException(exception: AccessDeniedException): ErrorResponse {
            // This yields status 403 with error "Forbidden". It applies to callers who are known
            // but lack permission, unlike the two 401 cases above.
            val status = HttpStatus.FORBIDDEN
            return ErrorResponse(
                status = status.value(),
                error = status.reasonPhrase,
                message = exception.message ?: "You don't have permission to access this resource",
                errorCode = "ACCESS_DENIED"
            )
        }
    }
}
