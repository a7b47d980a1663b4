/*
 * Carries an organisation id, a start and end time with zones, and a branch that may be null.
 */
package io.ralraro.insights.backend.internal.models.dtos.request

import java.time.ZonedDateTime

data class OrgDataRequest(
    val orgId: String,
    val startDate: ZonedDateTime,
    val endDate: ZonedDateTime,
    val branch: String?
)
