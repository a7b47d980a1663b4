/*
 * Carries an organization request body bound to the JSON keys userEmail, name and orgId; orgId
 * defaults to null when not supplied.
 */
package io.ralraro.insights.backend.internal.models.dtos.organization

import com.fasterxml.jackson.annotation.JsonProperty

data class OrgUpsertRequest(
    @JsonProperty("userEmail")
    val userEmail: String,
    @JsonProperty("name")
    val name: String,
    @JsonProperty("orgId")
    val orgId: String? = null,      // Optional
)
