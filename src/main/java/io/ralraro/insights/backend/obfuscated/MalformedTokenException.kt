/*
 * Fixes the error code to MALFORMED_TOKEN; callers may override the message or attach a cause.
 */
package io.ralraro.insights.backend.obfuscated

class MalformedTokenException(
    message: String = AuthErrorCode.MALFORMED_TOKEN.message,
    cause: Throwable? = null
) : AuthException(AuthErrorCode.MALFORMED_TOKEN, message, cause)
