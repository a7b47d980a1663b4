/*
 * Bundles weekly lists of test-coverage, stub-usage and consumer-and-provider operation statistics
 * into one response object.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

data class WeeklyTrend(
    val weeklyTestCoverage: List<WeeklyTestCoverageStat>,
    val weeklyStubUsage: List<WeeklyStubUsageStat>,
    val weeklyOpsUsedByBothConsumerAndProvider: List<WeeklyConsumerAndProviderStat>
)
