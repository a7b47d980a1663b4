/*
 * Returns an organization's stored SAML settings.
 */
package io.ralraro.insights.backend.internal.models.dtos.sso

data class SAMLConfigResponse(
    val spEntityId: String,
    val idpEntityId: String,
    val metadataUrl: String,
    val certificate: String?,
    val enabled: Boolean
)
