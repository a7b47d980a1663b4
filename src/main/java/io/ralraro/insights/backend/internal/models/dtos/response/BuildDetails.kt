/*
 * Summarises one build: its id, number, service, status, timestamp as text, API coverage,
 * operation count and stub usage.
 */
package io.ralraro.insights.backend.internal.models.dtos.response

data class BuildDetails(
    val id: Long,
    val buildNumber: String,
    val serviceName: String,
    val status: String,
    val timestamp: String,
    val apiCoverage: Double,
    val totalOperations: Int,
    val stubUsage: Double
)
