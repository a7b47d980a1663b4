/*
 * Auth failure always coded TOKEN_EXPIRED; message and cause stay optional.
 */
package io.ralraro.insights.backend.obfuscated

class TokenExpiredException(
    message: String = AuthErrorCode.TOKEN_EXPIRED.message,
    cause: Throwable? = null
) : AuthException(AuthErrorCode.TOKEN_EXPIRED, message, cause)
