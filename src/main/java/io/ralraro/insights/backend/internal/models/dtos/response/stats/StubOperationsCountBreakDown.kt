/*
 * Splits stub operation counts in two; only the central count lacks a zero default.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

data class StubOperationsCountBreakDown(
    val centralRepOpsCount: Int,
    val projectRepOpsCount: Int = 0,
)
