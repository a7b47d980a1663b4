/*
 * Returns a list of build summaries with a total that is stored apart from the list's size.
 */
package io.ralraro.insights.backend.internal.models.dtos.response

data class BuildListResponse(
    val builds: List<BuildDetails>,
    val total: Int
)
