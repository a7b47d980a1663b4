/*
 * Reports an organization's usage per metric for the current and the previous month (yyyy-MM).
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

data class OrganizationUsageResponse(
    val orgId: String,
    val currentMonth: String,
    val previousMonth: String,
    val usage: List<UsageData>
)
