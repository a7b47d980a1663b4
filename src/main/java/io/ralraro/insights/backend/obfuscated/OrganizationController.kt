/*
 * Reads an organization together with its users, and creates or updates one, both through
 * OrganizationService. The write takes the owner's email from the authenticated principal rather
 * than from the request body.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.InsightsUserDetails
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgInfo
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgUpsertRequest
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgWithUsers

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RestController

@RestController
@Qualifier("ralraro.Organization")
class OrganizationController(private val organizationService: OrganizationService) {
    /**
     * orgId is taken straight from the path. What happens for an unknown id is left to
     * getOrganizationWithUsers.
     */
    @GetMapping("/api/organizations/{orgId}")
    fun getOrganization(@PathVariable("orgId") orgId: String): ResponseEntity<OrgWithUsers> {
        val organization = organizationService.getOrganizationWithUsers(orgId)
        return ResponseEntity.ok().body(organization)
    }

    /**
     * One endpoint serves both create and update. request.orgId, the principal's email and
     * request.name are passed on, and createOrUpdateOrganization decides which case applies. The
     * method needs an authenticated InsightsUserDetails principal.
     */
    @PostMapping("/api/organizations")
    fun upsertOrganization(
        @RequestBody request: OrgUpsertRequest,
        @AuthenticationPrincipal principal: InsightsUserDetails
    ): ResponseEntity<OrgInfo> {
        // The caller acts as themself, whatever userEmail the body names.
        val organization = organizationService.createOrUpdateOrganization(request.orgId, principal.email, request.name)
        return ResponseEntity.ok().body(organization)
    }
}
