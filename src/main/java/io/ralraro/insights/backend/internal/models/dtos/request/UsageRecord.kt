/*
 * Pairs a feature name from JSON "feature" with an integer count from JSON "used".
 */
package io.ralraro.insights.backend.internal.models.dtos.request

import com.fasterxml.jackson.annotation.JsonProperty

data class UsageRecord(
    @JsonProperty("feature")
    val feature: String,

    @JsonProperty("used")
    val used: Int
)
