/*
 * Describes a user with organizations, role and super-admin flag; omitted fields default to no
 * organizations, role USER, no orgId and false.
 */
package io.ralraro.insights.backend.internal.models.dtos.user

import io.ralraro.insights.backend.internal.models.dtos.organization.OrgInfo

data class UserProfile(
    val id: String,
    val email: String,
    val organizations: List<OrgInfo> = emptyList(),
    val role: String = "USER",
    val orgId: String? = null,
    val isSuperAdmin: Boolean = false
)
