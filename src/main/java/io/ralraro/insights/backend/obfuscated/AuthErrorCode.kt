/*
 * Lists authentication and authorization failures, each carrying the message that AuthException
 * and its subclasses use by default.
 */
package io.ralraro.insights.backend.obfuscated

enum class AuthErrorCode(val message: String) {
    TOKEN_EXPIRED("Token has expired"),
    INVALID_TOKEN("Invalid token signature"),
    MALFORMED_TOKEN("Malformed token"),
    AUTHENTICATION_REQUIRED("Authentication required to access this resource"),
    AUTHENTICATION_FAILED("Authentication failed"),
    USER_NOT_FOUND("User not found"),
    /**
     * Covers refused permission in general, while the next constant covers refusal for one
     * organization.
     */
    ACCESS_DENIED("You don't have permission to access this resource"),
    ORGANIZATION_ACCESS_DENIED("You don't have access to this organization")
}
