/*
 * Tracks per-organization metric usage in two tables through named-parameter JDBC. One table holds
 * a running total per org, metric and period, and the other is an append-only log of individual
 * deltas. getMetricCount reads the running total for the current month.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.OrgMetricKey
import org.springframework.dao.EmptyResultDataAccessException
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Repository
import java.sql.Date

@Repository
open class OrgUsageRepository(
    private val jdbcTemplate: NamedParameterJdbcTemplate
) : OrgMetricStore {
    /**
     * When the insert collides with an existing row on its unique key, the delta is added to the
     * stored total. For example, 5 already used plus a delta of 3 stores 8.
     */
    private val upsertCurrentUsageSql = """
        INSERT INTO org_current_usage (org_id, metric, period_start, used)
        VALUES (:org, :metric, :month, :delta)
        ON DUPLICATE KEY UPDATE used = used + VALUES(used)
    """.trimIndent()

    private val insertUsageSql = """
        INSERT INTO org_usage (org_id, metric, ts, delta) VALUES (:org, :metric, NOW(), :delta)
    """.trimIndent()

    /**
     * The period is the first day of the current month by the database clock, so totals that
     * saveDailyMetrics stored under any other date are never read back here.
     */
    private val currentUsageSql = """
        SELECT used
        FROM org_current_usage
        WHERE org_id = :org AND metric = :metric AND period_start = DATE_FORMAT(NOW(), '%Y-%m-01')
    """.trimIndent()

    /**
     * The caller's date becomes period_start unchanged, with one batched statement per map entry;
     * an empty map sends an empty batch.
     */
    override fun saveDailyMetrics(metrics: Map<OrgMetricKey, Long>, date: Date) {
        val params = metrics.map { (key, value) ->
            mapOf(
                "org" to key.orgId,
                "metric" to key.metric,
                "month" to date,
                "delta" to value,
            )
        }
        jdbcTemplate.batchUpdate(upsertCurrentUsageSql, params.toTypedArray())
    }

    override fun saveMetrics(metrics: Map<OrgMetricKey, Long>) {
        val params = metrics.map { (key, value) ->
            mapOf(
                "org" to key.orgId,
                "metric" to key.metric,
                "delta" to value,
            )
        }
        jdbcTemplate.batchUpdate(insertUsageSql, params.toTypedArray())
    }

    override fun getMetricCount(orgId: String, metric: String): Long {
        val params = mapOf(
            "org" to orgId,
            "metric" to metric,
        )

        // queryForObject throws when no row exists yet for this month, and that case is reported
        // as zero usage.
        return try {
            jdbcTemplate.queryForObject(currentUsageSql, params, Long::class.java) ?: 0L
        } catch(e: EmptyResultDataAccessException) {
            0L
        }
    }
}
