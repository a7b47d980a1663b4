/*
 * Base unchecked exception tying an AuthErrorCode to a message that defaults to that code's text.
 */
package io.ralraro.insights.backend.obfuscated

open class AuthException(
    val errorType: AuthErrorCode,
    message: String = errorType.message,
    cause: Throwable? = null
) : RuntimeException(message, cause)
