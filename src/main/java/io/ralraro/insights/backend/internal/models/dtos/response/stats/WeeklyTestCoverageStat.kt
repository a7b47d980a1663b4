/*
 * Records covered operations for one weekIndex, zero unless given.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

data class WeeklyTestCoverageStat(
    val weekIndex: Int,
    val coveredOperations: Int = 0,
)
