/*
 * Records how many times, in count, one stubbed combination of path, method and response code was
 * used within a stub usage report.
 */
package io.ralraro.insights.backend.internal.models.domain

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class StubUsageOperation @JsonCreator constructor(
    @JsonProperty("path") val path: String,
    @JsonProperty("method") val method: String,
    @JsonProperty("responseCode") val responseCode: Int,
    @JsonProperty("count") val count: Int
)
