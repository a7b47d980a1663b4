/*
 * Pairs a weekIndex with zero-count and used operation counts, both defaulting to zero.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

data class WeeklyStubUsageStat(
    val weekIndex: Int,
    val zeroCountOperations: Int = 0,
    val usedOperations: Int = 0,
)
