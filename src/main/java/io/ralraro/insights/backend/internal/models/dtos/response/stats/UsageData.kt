/*
 * Holds one metric's usage in the current and the previous month.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

data class UsageData(
    val metric: String,
    val currentUsage: Long,
    val previousUsage: Long
)
