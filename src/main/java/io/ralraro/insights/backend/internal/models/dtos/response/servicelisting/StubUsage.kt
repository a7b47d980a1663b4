/*
 * Holds two operation counts, zero-count and used, for one spec ID.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.servicelisting

data class StubUsage(
    val zeroCountOperations: Int,
    val usedOperations: Int,
    val specId: String
)
