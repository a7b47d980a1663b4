/*
 * Data class pairing a count of covered operations with its spec ID.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.servicelisting

data class ApiCoverage(val coveredOperations: Int, val specId: String)
