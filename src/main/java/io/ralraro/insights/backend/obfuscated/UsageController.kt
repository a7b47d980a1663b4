/*
 * Handles usage for an organization through three endpoints. One is an unconditional
 * preauthorization probe, one feeds consumption records into UsageAccumulator, and one is a
 * super-admin-only read through UsageQueryService. Ingestion and query are timed under separate
 * Micrometer metric names.
 */
package io.ralraro.insights.backend.obfuscated

import io.micrometer.core.annotation.Timed
import io.ralraro.insights.backend.internal.models.domain.InsightsUserDetails
import io.ralraro.insights.backend.internal.models.dtos.request.UsageDto
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.security.core.Authentication
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RestController

@RestController
@Qualifier("ralraro.UsageController")
class UsageController(
    private val usageAccumulator: UsageAccumulator,
    private val usageQueryService: UsageQueryService
) {

    /**
     * Answers true for any orgId without consulting either dependency.
     */
    @GetMapping(value = ["/api/orgs/{orgId}/preauth"])
    fun checkPreauth(@PathVariable("orgId") orgId: String): ResponseEntity<Boolean> {
        return ResponseEntity.ok().body(true)
    }

    @PostMapping(value = ["/api/orgs/{orgId}/consume"])
    @Timed(
        value =
        "ralraro.usage.consumption", description = "Time taken to process usage consumption"
    )
    fun consumeUsage(@PathVariable("orgId") orgId: String, @RequestBody usageDto: UsageDto): ResponseEntity<Void> {
        // Records are added one at a time as feature and used pairs under the path orgId; an empty
        // list adds nothing but still returns 202.
        usageDto.consumption.forEach { record ->
            usageAccumulator.add(
                orgId = orgId,
                metric = record.feature,
                count = record.used
            )
        }
        return ResponseEntity.accepted().build()
    }

    @GetMapping(value = ["/api/orgs/{orgId}/usage"])
    @PreAuthorize("hasRole('ROLE_USER')")
    @Timed(
        value =
        "ralraro.usage.query", description = "Time taken to query usage data"
    )
    fun getUsage(
        @PathVariable("orgId") orgId: String,
        authentication: Authentication,
    ): ResponseEntity<Any> {

        // The cast assumes the principal is InsightsUserDetails; any other principal type throws
        // ClassCastException.
        val principal = authentication.principal as InsightsUserDetails
        // ROLE_USER alone passes the annotation, so super-admin status is checked here; the 403
        // carries a plain string, which is why the return type is ResponseEntity<Any>.
        if (!principal.userProfile.isSuperAdmin) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Access denied: Super admin role required")
        }
        return ResponseEntity.ok(usageQueryService.getOrganizationUsage(orgId))
    }
}
