/*
 * Builds the SAML relying-party registration store and applies SAML login, logout and metadata
 * settings to an HttpSecurity builder. Both paths read the active Spring profiles from the
 * injected Environment and treat the "trial" profile as turning SAML off. The repository bean is
 * seeded once at startup from configuration. The HttpSecurity setup is called by the security
 * filter chain, which can pass that repository in.
 */
package io.ralraro.insights.backend.obfuscated

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.Primary
import org.springframework.context.annotation.Profile
import org.springframework.core.env.Environment
import org.springframework.security.config.annotation.web.builders.HttpSecurity
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrations
import org.springframework.security.web.authentication.AuthenticationSuccessHandler

@Configuration
class SamlConfig {
    @Autowired
    private lateinit var environment: Environment

    private val log: Logger = LoggerFactory.getLogger(SamlConfig::class.java)

    /**
     * Provides the application-wide SAML registration store used by SSO.
     *
     * Outside the trial profile the store is seeded from `application.yml` with an
     * "okta" registration when a `metadata-uri` is configured.
     */
    @Bean
    @Primary
    @Profile("!trial")
    fun relyingPartyRegistrationRepository(): RelyingPartyRegistrationRepository {
        if (environment.activeProfiles.contains("trial")) {
            log.info("Trial profile is active, skipping SAML configuration registration")
            return RelyingPartyRegistrationRepository { _ -> null }
        }

        // Starts empty and is filled only by the seeding below, so with no metadata-uri, or with a
        // failed load, the bean is an empty store.
        val registrations = RelyingPartyRegistryStore()

        // Seed from application.yml when the yml itself provides a metadata-uri.
        val defaultMetadataUri = environment.getProperty(
            "spring.security.saml2.relyingparty.registration.okta.assertingparty.metadata-uri"
        )
        // A missing property gives null, and a blank value is handled the same way; both skip
        // seeding.
        if (!defaultMetadataUri.isNullOrBlank()) {
            try {
                // Loading from the metadata location fetches and parses the asserting party's
                // metadata, and the built registration is stored under the id "okta".
                registrations.registerNullable(
                    RelyingPartyRegistrations
                        .fromMetadataLocation(defaultMetadataUri)
                        .registrationId("okta")
                        .build()
                )
            } catch (e: Exception) {
                // The failure is only logged, so the application context still starts, just with
                // no "okta" registration.
                log.error("Failed to initialize default registration from application.yml", e)
            }
        }

        return registrations
    }

    fun configureSamlLogin(
        http: HttpSecurity,
        successHandler: AuthenticationSuccessHandler,
        registry: RelyingPartyRegistrationRepository? = null
    ) {
        // Under the trial profile, no SAML login, logout or metadata endpoints are set up on this
        // builder.
        if (!isTrialActive()) {
            http
                .saml2Login { saml2 ->
                    saml2.successHandler(successHandler)
                    if (registry != null) {
                        saml2.relyingPartyRegistrationRepository(registry)
                    }
                }
                .saml2Logout { saml2 ->
                    saml2.logoutUrl("/logout/saml2")
                }
                .saml2Metadata { }
        }
    }

    private fun isTrialActive(): Boolean {
        return environment.activeProfiles.contains("trial")
    }

    /**
     * A repository that, besides lookup by id, accepts adding a registration and removing one by
     * its id.
     */
    interface RegistrationStore : RelyingPartyRegistrationRepository {
        fun addRegistration(registration: RelyingPartyRegistration)
        fun removeRegistration(id: String)
    }
}
