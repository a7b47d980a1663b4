/*
 * Lets holders of the SUPER_ADMIN authority read, create and toggle an organization's SAML single
 * sign-on settings. Every operation is keyed by the orgId path segment and delegated to
 * SamlConfigService. Service results come back as SAMLConfig or Boolean and are mapped to
 * SAMLConfigResponse by toResponse, with absence turned into 404.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.SAMLConfig
import io.ralraro.insights.backend.internal.models.dtos.sso.SAMLConfigRequest
import io.ralraro.insights.backend.internal.models.dtos.sso.SAMLConfigResponse
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@RestController
@Qualifier("ralraro.SSOConfiguration")
class SsoConfigController(private val samlConfigService: SamlConfigService) {

    /**
     * hasAuthority matches the literal authority SUPER_ADMIN, with no ROLE_ prefix added.
     */
    @GetMapping("/api/organizations/{orgId}/sso-config")
    @PreAuthorize("hasAuthority('SUPER_ADMIN')")
    fun getSsoConfig(@PathVariable("orgId") orgId: String): ResponseEntity<SAMLConfigResponse> {
        // Null means the service found no configuration for this organization.
        val config = samlConfigService.findSamlConfig(orgId)
        return if (config != null) {
            ResponseEntity.ok(toResponse(config))
        } else {
            ResponseEntity.notFound().build()
        }
    }

    @PostMapping("/api/organizations/{orgId}/sso-config")
    @PreAuthorize("hasAuthority('SUPER_ADMIN')")
    fun createSsoConfig(
        @PathVariable("orgId") orgId: String,
        @RequestBody request: SAMLConfigRequest
    ): ResponseEntity<SAMLConfigResponse> {
        // All five fields from the body are passed through unchanged; a null result from the
        // service is answered with 404 rather than an error body.
        val config = samlConfigService.configureSaml(
            organizationId = orgId,
            spEntityId = request.spEntityId,
            idpEntityId = request.idpEntityId,
            metadataUrl = request.metadataUrl,
            certificate = request.certificate,
            enabled = request.enabled
        )
        return if (config != null) {
            ResponseEntity.ok(toResponse(config))
        } else {
            ResponseEntity.notFound().build()
        }
    }

    /**
     * enabled is a required query parameter, so Spring rejects a request without it before this
     * method runs; false from the service becomes 404.
     */
    @PutMapping("/api/organizations/{orgId}/sso-config/status")
    @PreAuthorize("hasAuthority('SUPER_ADMIN')")
    fun updateSsoStatus(
        @PathVariable("orgId") orgId: String,
        @RequestParam enabled: Boolean
    ): ResponseEntity<Void> {
        return if (samlConfigService.enableSamlConfig(orgId, enabled)) {
            ResponseEntity.ok().build()
        } else {
            ResponseEntity.notFound().build()
        }
    }

    /**
     * Copies the five fields, certificate included, into the response DTO.
     */
    private fun toResponse(config: SAMLConfig) = SAMLConfigResponse(
        spEntityId = config.spEntityId,
        idpEntityId = config.idpEntityId,
        metadataUrl = config.metadataUrl,
        certificate = config.certificate,
        enabled = config.enabled
    )
}
