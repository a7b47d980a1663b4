/*
 * Holds an organization with member user ID strings rather than full user records, plus creator
 * and Instant timestamps.
 */
package io.ralraro.insights.backend.internal.models.dtos.organization

import java.time.Instant

data class OrgWithUserIds(val orgId: String, val orgName: String, val createdBy: String, val userIds: List<String>, val createdTs: Instant, val updatedTs: Instant)
