/*
 * Maps exceptions thrown from controllers into ErrorResponse JSON bodies with matching HTTP
 * statuses. Spring picks the most specific @ExceptionHandler, so validation messages, bad
 * credentials and unreadable bodies get their own handlers, and everything else falls to the
 * catch-all, whose status depends on the exception type. Each body carries a timestamp, a numeric
 * status, error text, a message and a machine-readable code.
 */
package io.ralraro.insights.backend.obfuscated

import com.fasterxml.jackson.databind.exc.MismatchedInputException

import io.ralraro.insights.backend.internal.models.domain.ErrorResponse

import java.time.LocalDateTime

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.http.converter.HttpMessageNotReadableException
import org.springframework.security.authentication.BadCredentialsException
import org.springframework.web.bind.annotation.ControllerAdvice
import org.springframework.web.bind.annotation.ExceptionHandler
import org.springframework.web.client.ResourceAccessException
import org.springframework.web.servlet.resource.NoResourceFoundException

@ControllerAdvice()
@Qualifier("ralraro.GlobalExceptionHandler")
class GlobalExceptionHandler {

    @ExceptionHandler(MessageException::class)
    fun handleValidationException(ex: MessageException): ResponseEntity<ErrorResponse> {

        // The error field holds the enum name "BAD_REQUEST", whereas the credentials handler uses
        // the reason phrase "Unauthorized".
        val errorResponse = ErrorResponse(
            timestamp = LocalDateTime.now().toString(),
            status = HttpStatus.BAD_REQUEST.value(),
            error = HttpStatus.BAD_REQUEST.name,
            message = ex.message ?: "Unknown error",
            errorCode = "VALIDATION_ERROR"
        )

        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(errorResponse)
    }

    @ExceptionHandler(BadCredentialsException::class)
    fun handleBadCredentials(ex: BadCredentialsException): ResponseEntity<ErrorResponse> {

        // A fixed message hides whether the email or the password was wrong.
        val errorResponse = ErrorResponse(
            timestamp = LocalDateTime.now().toString(),
            status = HttpStatus.UNAUTHORIZED.value(),
            error = HttpStatus.UNAUTHORIZED.reasonPhrase,
            message = "Invalid email or password",
            errorCode = "BAD_CREDENTIALS"
        )

        return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(errorResponse)
    }

    @ExceptionHandler(HttpMessageNotReadableException::class)
    fun handleUnreadableBody(ex: HttpMessageNotReadableException): ResponseEntity<ErrorResponse> {
        val message = when (val cause = ex.cause) {
            is MismatchedInputException -> {
                // Jackson's path lists each step down to the field that failed to bind. Fields
                // "items", index 2 and "price" join to "items.[2].price".
                val affected = cause.path.joinToString(".") { reference ->
                    reference.fieldName ?: if (reference.index >= 0) "[${reference.index}]" else "[unknown]"
                }
                ErrorResponse(
                    timestamp = LocalDateTime.now().toString(),
                    status = HttpStatus.BAD_REQUEST.value(),
                    error = "An error occurred while processing the request",
                    message = "Invalid or missing value for field: $affected",
                    errorCode = "VALIDATION_ERROR"
                )
            }
            else -> buildErrorResponse(HttpStatus.BAD_REQUEST, ex)
        }

        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(message)
    }

    @ExceptionHandler(Exception::class)
    fun handleException(ex: Exception): ResponseEntity<ErrorResponse> {
        // A NoResourceFoundException gives 404, and any type not listed, including unexpected
        // runtime errors, gives 400.
        val status = when (ex) {
            is ResourceAccessException -> HttpStatus.SERVICE_UNAVAILABLE
            is IllegalStateException -> HttpStatus.INTERNAL_SERVER_ERROR
            is NoResourceFoundException -> HttpStatus.NOT_FOUND
            else -> HttpStatus.BAD_REQUEST
        }
        val errorResponse = buildErrorResponse(status, ex)

        return ResponseEntity.status(status).body(errorResponse)
    }

    /**
     * Shared builder whose code is always SERVER_ERROR, even when the status is 400 or 404.
     */
    private fun buildErrorResponse(status: HttpStatus, ex: Exception): ErrorResponse {
        return ErrorResponse(
            timestamp = LocalDateTime.now().toString(),
            status = status.value(),
            error = "An error occurred while processing the request",
            message = ex.message ?: "Unknown error",
            errorCode = "SERVER_ERROR"
        )
    }
}
