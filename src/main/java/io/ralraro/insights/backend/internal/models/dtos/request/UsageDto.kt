/*
 * Wraps a list of usage records read from the JSON key "consumption".
 */
package io.ralraro.insights.backend.internal.models.dtos.request

import com.fasterxml.jackson.annotation.JsonProperty

data class UsageDto(
    @JsonProperty("consumption")
    val consumption: List<UsageRecord>
)
