package io.ralraro.insights.backend.internal.models.dtos.organization

/**
 * General Organization information without users
 * @param id The ID of the organization
 * @param name The name of the organization
 */
data class OrgInfo(
    val id: String,
    val name: String,
)
