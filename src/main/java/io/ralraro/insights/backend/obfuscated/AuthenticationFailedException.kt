/*
 * An auth exception fixed to the AUTHENTICATION_FAILED code, reusing that code's message by
 * default.
 */
package io.ralraro.insights.backend.obfuscated

class AuthenticationFailedException(
    message: String = AuthErrorCode.AUTHENTICATION_FAILED.message,
    cause: Throwable? = null
) : AuthException(AuthErrorCode.AUTHENTICATION_FAILED, message, cause)
