/*
 * Serves three read-only contract statistics endpoints over HTTP GET. Each binds an OrgDataRequest
 * from the request parameters and converts its start and end dates with toUtcLocalDateTime. It
 * then passes org, range and branch to StatsService. Results are wrapped in 200 OK as returned,
 * with no null or error handling here, so any exception from the service propagates.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.request.OrgDataRequest
import io.ralraro.insights.backend.internal.models.dtos.response.stats.ContractStats
import io.ralraro.insights.backend.internal.models.dtos.response.stats.OperationStats
import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyTrend
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@Qualifier("ralraro.Stats")
class ContractStatsController(private val contractStatsService: StatsService) {

    /**
     * Summary counts for the organization's operations in the range; the service names the bounds
     * start and end.
     */
    @GetMapping(value = ["/api/contracts/stats"])
    fun getOperationStats(request: OrgDataRequest): ResponseEntity<OperationStats> {
        return ResponseEntity.ok(
            contractStatsService.operationStats(
                orgId = request.orgId,
                start = request.startDate.toUtcLocalDateTime(),
                end = request.endDate.toUtcLocalDateTime(),
                branch = request.branch
            )
        )
    }

    /**
     * Same inputs, but this service method takes the range as from and to and builds a weekly
     * trend.
     */
    @GetMapping(value = ["/api/contracts/trends"])
    fun getWeeklyTrends(request: OrgDataRequest): ResponseEntity<WeeklyTrend> {
        return ResponseEntity.ok(
            contractStatsService.weeklyTrend(
                orgId = request.orgId,
                from = request.startDate.toUtcLocalDateTime(),
                to = request.endDate.toUtcLocalDateTime(),
                branch = request.branch
            )
        )
    }

    @GetMapping(value = ["/api/contracts"])
    fun getContractStats(request: OrgDataRequest): ResponseEntity<ContractStats> {
        return ResponseEntity.ok(
            contractStatsService.contractStats(
                orgId = request.orgId,
                start = request.startDate.toUtcLocalDateTime(),
                end = request.endDate.toUtcLocalDateTime(),
                branch = request.branch
            )
        )
    }
}
