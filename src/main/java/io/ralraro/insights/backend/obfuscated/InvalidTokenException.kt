/*
 * Fixes the error code to INVALID_TOKEN; only message and cause vary.
 */
package io.ralraro.insights.backend.obfuscated

class InvalidTokenException(
    message: String = AuthErrorCode.INVALID_TOKEN.message,
    cause: Throwable? = null
) : AuthException(AuthErrorCode.INVALID_TOKEN, message, cause)
