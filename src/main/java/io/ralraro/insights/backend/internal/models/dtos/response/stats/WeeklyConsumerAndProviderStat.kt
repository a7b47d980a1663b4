/*
 * Holds one week's operation counts, keyed by weekIndex; every count except weekIndex defaults to
 * zero.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

data class WeeklyConsumerAndProviderStat(
    val weekIndex: Int,
    val count: Int = 0,
    val operationUsedAsStubOnly: Int = 0,
    val operationsUsedAsTestsOnly: Int = 0,
    val total: Int = 0,
)
