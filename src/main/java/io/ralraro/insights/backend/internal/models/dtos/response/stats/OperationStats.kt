/*
 * Holds three operation counts, each zero when omitted at construction.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

data class OperationStats(
    val totalOperations: Int = 0,
    val testedOperationsCount: Int = 0,
    val stubbedOperationsCount: Int = 0,
)
