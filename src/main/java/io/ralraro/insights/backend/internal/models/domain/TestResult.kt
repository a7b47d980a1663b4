/*
 * Holds the outcome of one test as an immutable value that Jackson builds from JSON. Each
 * constructor parameter is bound to the JSON key of the same name.
 */
package io.ralraro.insights.backend.internal.models.domain

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The String parameters are non-nullable Kotlin types, so a JSON null for any of them cannot be
 * passed to this constructor.
 */
data class TestResult @JsonCreator constructor(
    @JsonProperty("name") val name: String,
    @JsonProperty("baseUrl") val baseUrl: String,
    @JsonProperty("duration") val duration: Int,
    @JsonProperty("testResult") val testResult: String,
    @JsonProperty("valid") val valid: Boolean,
    @JsonProperty("wip") val wip: Boolean,
    @JsonProperty("request") val request: String,
    @JsonProperty("requestTime") val requestTime: Long,
    @JsonProperty("response") val response: String,
    @JsonProperty("responseTime") val responseTime: Long,
    @JsonProperty("specFileName") val specFileName: String,
    @JsonProperty("details") val details: String,
    @JsonProperty("htmlResult") val htmlResult: String,
)
