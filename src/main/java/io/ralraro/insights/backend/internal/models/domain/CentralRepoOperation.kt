/*
 * Holds one operation as a path, method and response code read from JSON.
 */
package io.ralraro.insights.backend.internal.models.domain

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CentralRepoOperation @JsonCreator constructor(
    @JsonProperty("path") val path: String,
    @JsonProperty("method") val method: String,
    @JsonProperty("responseCode") val responseCode: Int
)
