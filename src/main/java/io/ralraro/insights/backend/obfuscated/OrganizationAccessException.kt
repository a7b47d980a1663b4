/*
 * Fixes the error code to ORGANIZATION_ACCESS_DENIED; callers may override the message or attach a
 * cause.
 */
package io.ralraro.insights.backend.obfuscated

class OrganizationAccessException(
    message: String = AuthErrorCode.ORGANIZATION_ACCESS_DENIED.message,
    cause: Throwable? = null
) : AuthException(AuthErrorCode.ORGANIZATION_ACCESS_DENIED, message, cause)
