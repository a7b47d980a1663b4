/*
 * Manages per-organization SAML single sign-on settings. It stores them on the Organization
 * through OrganizationRepository and turns each enabled one into a Spring Security relying-party
 * registration. configureSaml and the startup listener both go through registerRelyingParty, which
 * reads IdP metadata from the stored URL. It adds optional signing keys from application
 * properties, can override the IdP verification certificate with one stored in the database, and
 * hands the result to the shared registration repository. Registration errors are logged rather
 * than thrown, so a saved configuration is never rolled back by a failed registration.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.Organization
import io.ralraro.insights.backend.internal.models.domain.SAMLConfig
import org.opensaml.security.x509.X509Support
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.context.event.ApplicationReadyEvent
import org.springframework.context.annotation.Profile
import org.springframework.context.event.EventListener
import org.springframework.core.env.Environment
import org.springframework.security.converter.RsaKeyConverters
import org.springframework.security.saml2.core.Saml2X509Credential
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrations
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import org.springframework.util.ResourceUtils
import java.io.ByteArrayInputStream
import java.nio.file.Files
import java.security.interfaces.RSAPrivateKey

/**
 * The registration repository is optional and nullable, so every use must handle both its absence
 * and a type that cannot accept new registrations.
 */
@Service
class SamlConfigService(
    private val organizations: OrganizationRepository,
    @Autowired(required = false)
    private var registrationRepository: RelyingPartyRegistrationRepository? = null,
    @Autowired
    private val environment: Environment
) {
    private val log = LoggerFactory.getLogger(SamlConfigService::class.java)

    /**
     * Configure or update SAML for an organization
     */
    @Transactional
    fun configureSaml(
        organizationId: String,
        metadataUrl: String,
        spEntityId: String,
        idpEntityId: String,
        certificate: String?,
        enabled: Boolean
    ): SAMLConfig? {
        // Null means the organization was not found.
        val organization = organizations.findOrganizationById(organizationId) ?: return null
        organization.addSAMLConfig(
            metadataUrl = metadataUrl,
            spEntityId = spEntityId,
            idpEntityId = idpEntityId,
            certificate = certificate,
            enabled = enabled
        )
        // The organization is saved before registration is tried, so the stored config survives
        // even if registration then fails.
        organizations.saveOrganization(organization)

        // Register the configuration dynamically if enabled; enabled=false drops an existing
        // registration.
        registerRelyingParty(organization)

        // Returns the config as the organization now holds it after addSAMLConfig.
        return organization.samlConfig
    }

    /**
     * Enable or disable SAML configuration
     */
    @Transactional
    fun enableSamlConfig(organizationId: String, enabled: Boolean): Boolean {
        // Returns false for an unknown organization or one without SAML config, and true
        // otherwise, even if the flag was already set.
        val organization = organizations.findOrganizationById(organizationId) ?: return false
        if (organization.samlConfig == null) {
            return false
        }
        organization.enableSAMLConfig(enabled)
        organizations.saveOrganization(organization)
        // Registers or drops the registration, so the change takes effect without a restart.
        registerRelyingParty(organization)
        return true
    }

    /**
     * Find SAML configuration for an organization
     */
    fun findSamlConfig(organizationId: String): SAMLConfig? {
        // Null covers both a missing organization and one with no SAML config.
        return organizations.findOrganizationById(organizationId)?.samlConfig
    }

    /**
     * Register all enabled SAML configurations at application startup
     */
    @EventListener(ApplicationReadyEvent::class)
    @Profile("!trial")
    fun registerSamlConfigurations() {
        // Without this guard the startup pass would build every registration only to discard it.
        if (registrationRepository == null) {
            log.info("SAML registration repository not available, skipping SAML configuration registration")
            return
        }

        log.info("Registering SAML configurations from database")
        // Disabled configs returned here are skipped inside registerRelyingParty, and one
        // organization's failure does not stop the loop.
        organizations.findAllWithSamlConfig()
            .forEach { organization ->
                registerRelyingParty(organization)
            }
    }

    private fun registerRelyingParty(organization: Organization) {
        val samlConfig = organization.samlConfig
        // Missing or disabled configs are not registered, and a disabled one's registration is
        // dropped, so callers need not filter.
        if (samlConfig == null || !samlConfig.enabled) {
            (registrationRepository as? SamlConfig.RegistrationStore)?.removeRegistration(organization.name.lowercase().replace(" ", "-"))
            return
        }

        try {
            // Only spaces are replaced, so an organization named "Acme Corp" gets registration id
            // "acme-corp" while tabs or other characters are kept as they are.
            val registrationId = organization.name.lowercase().replace(" ", "-")
            // If the property is unset, !! throws here, the outer catch logs it, and nothing is
            // registered.
            val baseUrl = environment.getProperty("app.public-base-url")!!
            val privateKeyLocation = environment.getProperty("saml.relying-party.private-key-location")
            val certificateLocation = environment.getProperty("saml.relying-party.certificate-location")
            //here, we get IdP metadata from metadataUrl
            val registrationBuilder = RelyingPartyRegistrations
                .fromMetadataLocation(samlConfig.metadataUrl)
                .entityId(samlConfig.spEntityId)
                .registrationId(registrationId)
                .assertionConsumerServiceLocation("$baseUrl/login/saml2/sso/$registrationId")

            // Custom signing credentials are applied only when both locations are set and neither
            // contains "dummy". Otherwise the registration is built without them.
            if (privateKeyLocation != null && !privateKeyLocation.contains("dummy") &&
                certificateLocation != null && !certificateLocation.contains("dummy")
            ) {
                // A failure reading either file is logged and registration continues without
                // signing credentials.
                try {
                    val keyContent =
                        Files.readAllBytes(ResourceUtils.getFile(privateKeyLocation).toPath())
                            .toString(Charsets.UTF_8)
                    // pkcs8() parses a PEM PKCS#8 private key, and the cast fails for any non-RSA
                    // key.
                    val privateKey = RsaKeyConverters.pkcs8()
                        .convert(ByteArrayInputStream(keyContent.toByteArray()))
                        as RSAPrivateKey
                    // X509Support.decodeCertificate takes bare base64, so PEM markers and
                    // whitespace must be stripped first.
                    val certificateContent =
                        Files.readAllBytes(ResourceUtils.getFile(certificateLocation).toPath())
                            .toString(Charsets.UTF_8)
                            .normalizeCertificate()
                    val cert = X509Support.decodeCertificate(certificateContent)
                    val relyingPartyCredential = Saml2X509Credential.signing(privateKey, cert)
                    registrationBuilder.signingX509Credentials { credentials ->
                        credentials.add(relyingPartyCredential)
                    }
                    log.info("Applied custom signing credentials for organization: ${organization.id}")
                } catch (e: Exception) {
                    log.error("Failed to load signing credentials from configured locations", e)
                }
            }

            //checking if certificate is stored in database(if yes: this takes precedence over metadataUrl)
            if (!samlConfig.certificate.isNullOrBlank()) {
                // If decoding fails, the builder is left untouched, so the metadata values still
                // apply.
                try {
                    val cert = X509Support.decodeCertificate(samlConfig.certificate!!.normalizeCertificate())
                    val idpVerificationCredential = Saml2X509Credential.verification(cert)
                    registrationBuilder.assertingPartyMetadata { builder ->
                        builder.entityId(samlConfig.idpEntityId)
                        builder.verificationX509Credentials { credentials ->
                            credentials.add(idpVerificationCredential)
                        }
                    }
                    log.info("Using certificate from database for IdP verification for organization: ${organization.id}")
                } catch (e: Exception) {
                    log.error("Failed to use certificate from database, falling back to metadata", e)
                }
            } else {
                log.info("No certificate in database, using metadata URL for IdP details for organization: ${organization.id}")
            }

            // The property is a nullable var, so it is copied to a local to allow the smart cast.
            // A null repository fails the is-check and only logs the warning.
            val repository = registrationRepository
            if (repository is SamlConfig.RegistrationStore) {
                repository.addRegistration(registrationBuilder.build())
                log.info("Registered SAML configuration for organization: ${organization.id}")
            } else {
                log.warn("RelyingPartyRegistrationRepository does not support dynamic registration")
            }
        } catch (e: Exception) {
            // This also catches metadata fetch or parse errors from fromMetadataLocation and build
            // failures, so callers never see an exception.
            log.error("Failed to register SAML configuration for organization: ${organization.id}", e)
        }
    }

    /**
     * For example, "-----BEGIN CERTIFICATE-----\nAB\nCD\n-----END CERTIFICATE-----" becomes
     * "ABCD".
     */
    private fun String.normalizeCertificate(): String {
        return this.replace("-----BEGIN CERTIFICATE-----", "")
            .replace("-----END CERTIFICATE-----", "")
            .replace(Regex("\\s+"), "")
    }
}
