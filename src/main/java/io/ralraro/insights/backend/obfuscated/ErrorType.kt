/*
 * Lists three error categories, each paired with a fixed display message.
 */
package io.ralraro.insights.backend.obfuscated

enum class ErrorType(val message: String) {
    VALIDATION_ERROR(message = "Validation error"),
    BAD_CREDENTIALS(message = "Bad credentials error"),
    SERVER_ERROR(message = "Server error"),
}
