/*
 * Describes one specification as held in a central repository, with its service type and its
 * CentralRepoOperation list.
 */
package io.ralraro.insights.backend.internal.models.domain

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * serviceType falls back to the default "HTTP", and specId is nullable with a null default.
 */
data class RalraroCentralRepoRecord @JsonCreator constructor(
    @JsonProperty("serviceType") val serviceType: String = "HTTP",
    @JsonProperty("operations") val operations: List<CentralRepoOperation>,
    @JsonProperty("specification") val specification: String,
    @JsonProperty("specId") val specId: String? = null
)
