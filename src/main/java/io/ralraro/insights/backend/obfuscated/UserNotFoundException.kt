/*
 * Auth failure always coded USER_NOT_FOUND; message defaults to that code's text.
 */
package io.ralraro.insights.backend.obfuscated

class UserNotFoundException(
    message: String = AuthErrorCode.USER_NOT_FOUND.message,
    cause: Throwable? = null
) : AuthException(AuthErrorCode.USER_NOT_FOUND, message, cause)
