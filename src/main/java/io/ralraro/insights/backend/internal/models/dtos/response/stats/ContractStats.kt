/*
 * Bundles three week-indexed stat lists, a plain operation count and a stub count breakdown into
 * one immutable value.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

data class ContractStats(
    val weeklyApiCoverage: List<WeeklyTestCoverageStat>,
    val weeklyStubUsage: List<WeeklyStubUsageStat>,
    val weeklyConsumerProducerSpecAndOps: List<WeeklyConsumerAndProviderStat>,
    val ralraroCentralRepoReportOperations: Int,
    val stubOperationsCount: StubOperationsCountBreakDown
)
