/*
 * Turns per-week service snapshots into three weekly trend series: test coverage, stub usage, and
 * the split of operations into provider and consumer roles. Every series has one entry per week,
 * in the map's iteration order. Each count is over distinct operations, so an operation found in
 * several services' snapshots counts once.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyConsumerAndProviderStat
import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyStubUsageStat
import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyTestCoverageStat
import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyTrend
import io.ralraro.insights.backend.internal.models.dtos.service.ServiceSnapshot

class WeeklyTrendBuilder(private val weeklySnapshots: Map<Int, List<ServiceSnapshot>>) {
    fun buildTrend(): WeeklyTrend {
        val weeklyTestCoverage = weeklySnapshots.map { (weekIndex, snapshots) ->
            WeeklyTestCoverageStat(weekIndex, snapshots.flatMap { it.testedOperations }.toSet().size)
        }

        // Zero-count and used stubbed operations are counted separately, so an operation found in
        // both lists adds to both numbers.
        val weeklyStubUsage = weeklySnapshots.map { (weekIndex, snapshots) ->
            WeeklyStubUsageStat(
                weekIndex,
                snapshots.flatMap { it.zeroCountStubbedOperations }.toSet().size,
                snapshots.flatMap { it.usedStubbedOperations }.toSet().size
            )
        }

        val weeklyConsumerAndProviderStats = weeklySnapshots.map { (weekIndex, snapshots) ->
            val testedOperations = snapshots.flatMap { it.testedOperations }.toSet()
            val usedStubbedOperations = snapshots.flatMap { it.usedStubbedOperations }.toSet()

            // For example, tested {a,b} and used {b,c} give both=1 (b), consumer-only=1 (c),
            // provider-only=1 (a) and total=3. The three parts always add up to the total.
            val providerAndConsumer = testedOperations.intersect(usedStubbedOperations)
            val consumerOnly = usedStubbedOperations - testedOperations
            val providerOnly = testedOperations - usedStubbedOperations

            WeeklyConsumerAndProviderStat(weekIndex, providerAndConsumer.size, consumerOnly.size, providerOnly.size, (testedOperations union usedStubbedOperations).size)
        }

        return WeeklyTrend(weeklyTestCoverage, weeklyStubUsage, weeklyConsumerAndProviderStats)
    }
}
