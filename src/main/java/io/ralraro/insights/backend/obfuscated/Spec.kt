/*
 * Pairs a spec's id with its path within a repo.
 */
package io.ralraro.insights.backend.obfuscated

data class Spec(
    val id: String,
    val path: String
)
