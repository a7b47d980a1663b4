/*
 * Wraps a license record behind a small API in which every property and action forwards to the
 * wrapped record on each call, while setup obtains an instance from a verification public key.
 */
package io.ralraro.license.core

import io.ralraro.license.core.impl.LicenseRecord
import java.security.PublicKey
import ralraro_license.org.joda.time.LocalDate
import ralraro_license.org.joda.time.Period

class LicenseData(private val delegate: LicenseRecord) {
    companion object {
        /**
         * Builds the instance through LicenseRecord.factory, handing it the key used to verify the
         * license.
         */
        fun setup(verificationKey: PublicKey): LicenseData =
            LicenseRecord.factory(verificationKey)
    }

    /**
     * No value is cached here, so each read asks the delegate again.
     */
    val licensee: String
        get() = delegate.licensee()
    val startDate: LocalDate
        get() = delegate.startDate()
    val period: Period
        get() = delegate.period()

    val licenseType: LicenseType
        get() = delegate.licenseType()

    val rateLimit: Int
        get() = delegate.rateLimit()

    val remainingLimitValue: Int
        get() = delegate.remainingLimitValue()

    val endDate: LocalDate
        get() = delegate.endDate()

    fun utilize(product: LicensedProduct) {
        delegate.utilize(product)
    }

    fun exceedsLimit(n: Int, product: LicensedProduct) {
        delegate.exceedsLimit(n, product)
    }

    override fun toString(): String = delegate.toString()

    // Also counts as equal to the wrapped record itself.
    override fun equals(other: Any?): Boolean = super.equals(other) || this.delegate == other

    /**
     * Starts from the delegate's hash and folds in each property with the multiply-by-31 step,
     * reading every value through the delegate getters.
     */
    override fun hashCode(): Int {
        var result = delegate.hashCode()
        result = 31 * result + rateLimit
        result = 31 * result + remainingLimitValue
        result = 31 * result + licensee.hashCode()
        result = 31 * result + startDate.hashCode()
        result = 31 * result + period.hashCode()
        result = 31 * result + licenseType.hashCode()
        result = 31 * result + endDate.hashCode()
        return result
    }
}
