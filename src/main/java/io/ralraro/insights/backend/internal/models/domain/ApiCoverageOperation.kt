/*
 * Immutable record of one path, method and response code, with a count and a coverage status,
 * bound from JSON.
 */
package io.ralraro.insights.backend.internal.models.domain

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * JsonCreator binds each JSON field to the constructor parameter of the same name, so the class
 * needs no setters.
 */
data class ApiCoverageOperation @JsonCreator constructor(
    @param:JsonProperty("path")
    val path: String,

    @param:JsonProperty("method")
    val method: String,

    @param:JsonProperty("responseCode")
    val responseCode: Int,

    @param:JsonProperty("count")
    val count: Int,

    @param:JsonProperty("coverageStatus")
    val coverageStatus: String,
)
