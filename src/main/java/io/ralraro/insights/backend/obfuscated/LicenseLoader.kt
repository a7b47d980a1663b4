/*
 * Sets up license data from AppConfig's configured source and prints the licensee and end date to
 * standard output.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.license.core.LicenseData

class LicenseLoader {
    fun loadLicense() {
        val licenseData = LicenseData.setup(AppConfig.licenseSource())
        println("Loaded license")
        println("Licensed to ${licenseData.licensee}, valid until ${licenseData.endDate}")
    }
}
