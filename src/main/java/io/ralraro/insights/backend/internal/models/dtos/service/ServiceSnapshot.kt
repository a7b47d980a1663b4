/*
 * Names one repository's tested, used-stubbed and zero-count-stubbed operations, each list
 * defaulting to empty.
 */
package io.ralraro.insights.backend.internal.models.dtos.service

data class ServiceSnapshot(
    val repoId: String,
    val testedOperations: List<String> = listOf(),
    val usedStubbedOperations: List<String> = listOf(),
    val zeroCountStubbedOperations: List<String> = listOf(),
)
