/*
 * Computes operation and contract statistics for an organization over a time window and optional
 * branch. operationStats combines the operation total from central repos with tested and stubbed
 * counts from the services. weeklyTrend builds per-week snapshots, seeded with the state just
 * before the window, and turns them into a trend. contractStats calls both and merges their results.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.response.stats.ContractStats
import io.ralraro.insights.backend.internal.models.dtos.response.stats.OperationStats
import io.ralraro.insights.backend.internal.models.dtos.response.stats.StubOperationsCountBreakDown
import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyTrend
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service
import java.time.LocalDateTime

@Service
@Qualifier("ralraro.StatsService")
class StatsService(
    private val centralRepos: CentralRepoRepository,
    private val serviceRepository: ServiceRepository
) {
    fun operationStats(
        orgId: String,
        start: LocalDateTime,
        end: LocalDateTime,
        branch: String?
    ): OperationStats {
        val centralRepoOperationCount = centralRepos.countLatestOperations(orgId, start, end, branch)
        val stubsAndTest =
            serviceRepository.getOperationCountsByBranch(orgId, start, end, branch)
        // The arguments are positional and must follow OperationStats' constructor order of total,
        // tested, then stubbed.
        return OperationStats(centralRepoOperationCount, stubsAndTest.testedOperationsCount, stubsAndTest.stubbedOperationsCount)
    }

    fun weeklyTrend(
        orgId: String,
        from: LocalDateTime,
        to: LocalDateTime,
        branch: String?
    ): WeeklyTrend {
        // The latest services as of from are the starting state, so early weeks in the window
        // still reflect services reported before it.
        val previousSnapshot =
            serviceRepository.findLatestServicesAsOf(orgId, from, branch)
        // Week indices for the window, which the snapshot builder fills from the in-window
        // services.
        val weeks = weekIndicesBetween(from, to)
        val servicesWithinWindow =
            serviceRepository.findWeeklyServices(orgId, from, to, branch)
        val weeklySnapshots = WeeklySnapshotBuilder(weeks, servicesWithinWindow, previousSnapshot).buildSnapshotsByWeek()
        return WeeklyTrendBuilder(weeklySnapshots).buildTrend()
    }

    /**
     * Every repository query in operationStats and weeklyTrend runs again on each call. The stub
     * breakdown receives only the stubbed count.
     */
    fun contractStats(orgId: String, start: LocalDateTime, end: LocalDateTime, branch: String?): ContractStats {
        val stats = operationStats(orgId, start, end, branch)
        val trend = weeklyTrend(orgId, start, end, branch)
        return ContractStats(
            weeklyApiCoverage = trend.weeklyTestCoverage,
            weeklyStubUsage = trend.weeklyStubUsage,
            weeklyConsumerProducerSpecAndOps = trend.weeklyOpsUsedByBothConsumerAndProvider,
            ralraroCentralRepoReportOperations = stats.totalOperations,
            stubOperationsCount = StubOperationsCountBreakDown(stats.stubbedOperationsCount)
        )
    }
}
