/*
 * Builds an organization's usage report comparing this month with last month. Two queries read the
 * same table at each month's first day. Each result becomes a map from metric to count. The
 * metrics from both months are then merged in sorted order, and any metric missing from a month
 * counts as zero.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.response.stats.OrganizationUsageResponse
import io.ralraro.insights.backend.internal.models.dtos.response.stats.UsageData
import java.time.YearMonth
import org.springframework.dao.EmptyResultDataAccessException
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Service

@Service
class UsageQueryService(
    private val jdbcTemplate: NamedParameterJdbcTemplate
) {

    fun getOrganizationUsage(orgId: String): OrganizationUsageResponse {
        val currentMonth = YearMonth.now()
        val previousMonth = currentMonth.minusMonths(1)
        val currentPeriodStart = currentMonth.atDay(1)
        val previousPeriodStart = previousMonth.atDay(1)

        val currentSql = """
            SELECT metric, used
            FROM org_current_usage
            WHERE org_id = :orgId AND period_start = :currentPeriodStart
        """

        // If no rows match, the list is empty and every current value becomes zero below.
        val currentRows: List<Map<String, Any?>> = try {
            jdbcTemplate.queryForList(
                currentSql,
                mapOf("orgId" to orgId, "currentPeriodStart" to currentPeriodStart)
            )
        } catch (e: EmptyResultDataAccessException) {
            emptyList()
        }

        val previousSql = """
            SELECT metric, used
            FROM org_current_usage
            WHERE org_id = :orgId AND period_start = :previousPeriodStart
        """

        val previousRows: List<Map<String, Any?>> = try {
            jdbcTemplate.queryForList(
                previousSql,
                mapOf("orgId" to orgId, "previousPeriodStart" to previousPeriodStart)
            )
        } catch (e: EmptyResultDataAccessException) {
            emptyList()
        }

        // Each row must have a non-null String metric and a numeric used value, or the cast fails.
        // If a metric appears twice, the later row wins.
        val currentMap = currentRows.associate { it["metric"] as String to (it["used"] as Number).toLong() }
        val previousMap = previousRows.associate { it["metric"] as String to (it["used"] as Number).toLong() }

        // For example, current {a=5} and previous {a=3, b=2} give the metrics [a, b], with usage
        // a(5,3) and b(0,2).
        val metrics = (currentMap.keys + previousMap.keys).distinct().sorted()
        val usage = metrics.map {
            UsageData(
                metric = it,
                currentUsage = currentMap[it] ?: 0L,
                previousUsage = previousMap[it] ?: 0L
            )
        }

        // Months are rendered by YearMonth.toString, which gives year and month as yyyy-MM.
        return OrganizationUsageResponse(
            orgId = orgId,
            currentMonth = currentMonth.toString(),
            previousMonth = previousMonth.toString(),
            usage = usage
        )
    }
}
