/*
 * Writes a batch of per-organization metric counts and reads one count back. saveUsage runs both
 * repository writes inside one TransactionTemplate transaction. If either write throws an
 * unchecked exception, the whole transaction rolls back. The accumulator's flush counts on this
 * when it puts a failed batch back into its counters.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.OrgMetricKey
import java.sql.Date
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service
import org.springframework.transaction.TransactionStatus
import org.springframework.transaction.support.TransactionTemplate

@Qualifier("ralraro.UsageTxService")
@Service
class UsageTxService(
    private val usageRepository: OrgMetricStore,
    private val transactionTemplate: TransactionTemplate
) {

    fun saveUsage(usage: Map<OrgMetricKey, Long>, periodStart: Date) {
        transactionTemplate.executeWithoutResult { status ->
            saveUsageInTransaction(usage, periodStart, status)
        }
    }

    fun getUsage(orgId: String, metric: String): Long {
        return usageRepository.getMetricCount(orgId, metric)
    }

    private fun saveUsageInTransaction(usage: Map<OrgMetricKey, Long>, periodStart: Date, status: TransactionStatus) {
        // The per-period write runs first, then the running totals. Both use the same map.
        usageRepository.saveDailyMetrics(usage, periodStart)
        usageRepository.saveMetrics(usage)
    }
}
