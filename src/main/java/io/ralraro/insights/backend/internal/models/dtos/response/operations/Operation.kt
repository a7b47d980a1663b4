/*
 * Identifies one operation by specification, path, method and response code; when omitted, the
 * test and stub counts default to zero and the repo URL lists to empty.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.operations

data class Operation(
    val specification: String,
    val path: String,
    val method: String,
    val responseCode: Int,
    val testCount: Int = 0,
    val testRepoUrl: List<String> = emptyList(),
    val stubCount: Int = 0,
    val stubRepoUrl: List<String> = emptyList()
)
