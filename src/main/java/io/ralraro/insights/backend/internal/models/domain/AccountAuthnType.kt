/*
 * Tells whether an account signs in by password or through SSO.
 */
package io.ralraro.insights.backend.internal.models.domain

enum class AccountAuthnType {
    PASSWORD,
    SSO
}
