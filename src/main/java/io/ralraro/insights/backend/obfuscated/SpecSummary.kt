/*
 * Pairs a spec's id with its path within a repo.
 */
package io.ralraro.insights.backend.obfuscated

data class SpecSummary(
    val specId: String,
    val specPath: String
)
