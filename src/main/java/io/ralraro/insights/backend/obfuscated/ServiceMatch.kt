/*
 * Holds a repo's id, URL and operation count.
 */
package io.ralraro.insights.backend.obfuscated

internal data class ServiceMatch(
    val repoId: String,
    val repoUrl: String,
    val operationCount: Int
)
