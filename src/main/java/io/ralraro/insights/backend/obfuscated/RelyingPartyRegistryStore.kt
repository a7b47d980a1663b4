/*
 * Keeps SAML relying-party registrations in memory, keyed by registration id. A ConcurrentHashMap
 * backs the store, so lookups and changes from several threads need no extra locking.
 */
package io.ralraro.insights.backend.obfuscated

import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration
import java.util.concurrent.ConcurrentHashMap

class RelyingPartyRegistryStore : SamlConfig.RegistrationStore {

    private val registrations = ConcurrentHashMap<String, RelyingPartyRegistration>()

    override fun findByRegistrationId(registrationId: String): RelyingPartyRegistration? {
        // Returns null for an unknown id.
        return registrations[registrationId]
    }

    override fun addRegistration(registration: RelyingPartyRegistration) {
        // A registration with an existing id replaces the old one.
        registrations[registration.registrationId] = registration
    }

    override fun removeRegistration(registrationId: String) {
        // Removing an unknown id does nothing.
        registrations.remove(registrationId)
    }

    /**
     * Behaves like addRegistration, but a null argument is ignored.
     */
    fun registerNullable(registration: RelyingPartyRegistration?) {
        if (registration != null) {
            registrations[registration.registrationId] = registration
        }
    }
}
