/*
 * SAML variant of SSOConfig, stored under discriminator "SAML". It adds the service-provider and
 * identity-provider ids, a metadata URL and an optional large-object certificate, and passes
 * organization and enabled to the parent.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.DiscriminatorValue
import jakarta.persistence.Entity
import jakarta.persistence.Lob

@Entity
@DiscriminatorValue("SAML")
class SAMLConfig(
    organization: Organization,

    @Column(name = "sp_entity_id")
    var spEntityId: String,

    @Column(name = "idp_entity_id")
    var idpEntityId: String,

    @Column(name = "metadata_url")
    var metadataUrl: String,

    @Column(name = "certificate")
    @Lob
    var certificate: String? = null,

    enabled: Boolean = false
) : SSOConfig(
    organization = organization,
    enabled = enabled
)
