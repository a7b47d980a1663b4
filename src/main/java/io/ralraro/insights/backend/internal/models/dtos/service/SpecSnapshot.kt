/*
 * Counts tested, zero-count stubbed and used stubbed operations for one spec, each defaulting to
 * zero.
 */
package io.ralraro.insights.backend.internal.models.dtos.service

data class SpecSnapshot(
    val specId: String,
    val testedOperationsCount: Int = 0,
    val zeroCountStubbedOperationsCount: Int = 0,
    val usedStubbedOperationsCount: Int = 0,
)
