/*
 * Collects usage counts per organization and metric in memory and writes them out in batches. Many
 * threads may call add, and each key gets one LongAdder the first time it is used. flush takes and
 * resets every counter, then saves the nonzero sums in chunks under the first day of the current
 * month. close only flushes.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.OrgMetricKey
import java.sql.Date
import java.time.YearMonth
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.LongAdder
import org.springframework.dao.DataAccessException

class UsageAccumulator(
    private val txService: UsageTxService,
    private val batchSize: Int = 1000
) : AutoCloseable {

    private val counters = ConcurrentHashMap<OrgMetricKey, LongAdder>()

    fun add(orgId: String, metric: String, count: Int = 1) {
        counters.computeIfAbsent(OrgMetricKey.of(orgId, metric)) { LongAdder() }.add(count.toLong())
    }

    fun flush() {
        val snapshot = mutableMapOf<OrgMetricKey, Long>()
        counters.forEach { (key, adder) ->
            val sum = adder.sumThenReset()
            if (sum != 0L) snapshot[key] = sum
        }
        if (snapshot.isEmpty()) return

        val periodStart = Date.valueOf(YearMonth.now().atDay(1))
        // For example, 2500 nonzero keys with a batchSize of 1000 give three saves of 1000, 1000
        // and 500 entries.
        val batches = snapshot.entries.chunked(batchSize)
        for ((index, batch) in batches.withIndex()) {
            val batchMap = batch.associate { it.key to it.value }
            try {
                txService.saveUsage(batchMap, periodStart)
            } catch (e: DataAccessException) {
                // Put the failed batch and the unsaved ones after it back so they are retried on
                // the next flush
                for ((key, value) in batches.drop(index).flatten()) {
                    add(key.orgId, key.metric, value.toInt())
                }
                throw e
            }
        }
    }

    override fun close() {
        flush()
    }
}
