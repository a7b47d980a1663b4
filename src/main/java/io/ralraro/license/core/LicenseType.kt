/*
 * Names the three license tiers that LicenseData reports as its type.
 */
package io.ralraro.license.core

enum class LicenseType {
    TRIAL,
    PRO,
    ENTERPRISE
}
