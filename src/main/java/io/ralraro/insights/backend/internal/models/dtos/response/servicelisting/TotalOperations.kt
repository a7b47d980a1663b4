/*
 * Data class holding the total operation count for one spec ID.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.servicelisting

data class TotalOperations(val totalOps: Int, val specId: String)
