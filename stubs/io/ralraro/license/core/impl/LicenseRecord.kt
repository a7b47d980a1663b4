/*
 * Stand-in for the licence library's record, which is not served here. It holds only the members
 * LicenseData calls. Like a licence server that grants nothing, factory always refuses.
 */
package io.ralraro.license.core.impl

import io.ralraro.license.core.LicenseData
import io.ralraro.license.core.LicenseType
import io.ralraro.license.core.LicensedProduct
import java.security.PublicKey
import ralraro_license.org.joda.time.LocalDate
import ralraro_license.org.joda.time.Period

class LicenseRecord private constructor(
    private val licensee: String,
    private val startDate: LocalDate,
    private val period: Period,
    private val licenseType: LicenseType,
    private val rateLimit: Int,
) {
    companion object {
        fun factory(verificationKey: PublicKey): LicenseData =
            throw IllegalStateException("No valid licence could be verified with the ${verificationKey.algorithm} key")
    }

    fun licensee(): String = licensee
    fun startDate(): LocalDate = startDate
    fun period(): Period = period
    fun licenseType(): LicenseType = licenseType
    fun rateLimit(): Int = rateLimit
    fun remainingLimitValue(): Int = rateLimit
    fun endDate(): LocalDate = startDate.plus(period)

    fun utilize(product: LicensedProduct) {
        throw IllegalStateException("${product.productName} is not licensed")
    }

    fun exceedsLimit(n: Int, product: LicensedProduct) {
        if (n > rateLimit) throw IllegalStateException("$n ${product.ratedLimitedUnit} exceed the licensed limit of $rateLimit")
    }
}
