/*
 * Exercises organization SAML configuration through the admin API and the registration store, and
 * calls the SAML login success handler directly. The first test follows one config in order:
 * rejected without metadataUrl, then saved and registered under dora-<run>. Toggling its enabled
 * flag removes and re-adds the registration, registerSamlConfigurations puts it back after manual
 * removal, and Spring Security's SAML endpoints then serve it. The second test builds a
 * Saml2Authentication by hand, so no IdP round trip is needed. It checks both new and existing
 * users.
 */
package io.ralraro.insights.backend

import io.ralraro.insights.backend.internal.models.domain.AccountAuthnType
import io.ralraro.insights.backend.obfuscated.SamlAuthenticationSuccessHandler
import io.ralraro.insights.backend.obfuscated.SamlConfig
import io.ralraro.insights.backend.obfuscated.SamlConfigService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.mock.web.MockHttpServletRequest
import org.springframework.mock.web.MockHttpServletResponse
import org.springframework.security.saml2.provider.service.authentication.DefaultSaml2AuthenticatedPrincipal
import org.springframework.security.saml2.provider.service.authentication.Saml2Authentication
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put

class SsoTest : ApiTest() {
    @Autowired lateinit var store: SamlConfig.RegistrationStore
    @Autowired lateinit var samlConfigService: SamlConfigService
    @Autowired lateinit var successHandler: SamlAuthenticationSuccessHandler

    /**
     * enabled is true, so saving registers the config at once; the metadata comes from a local
     * file, so no IdP must be running.
     */
    private val config = mapOf(
        "spEntityId" to "insights-sp", "idpEntityId" to "http://localhost:9090/idp",
        "metadataUrl" to "file:stubs/saml/idp-metadata.xml", "enabled" to true
    )

    @Test
    fun `an SSO config is saved, registered, toggled, reloaded at startup and redirects to the IdP`() {
        val (orgId, _) = userWithOrg("dora")
        val admin = superAdmin()
        val registrationId = "dora-$run"
        val url = "/api/organizations/$orgId/sso-config"

        // The same config without metadataUrl is refused with 400; every call here uses the super
        // admin token.
        assertEquals(400, call(post(url), config - "metadataUrl", admin).response.status)
        assertEquals(200, call(post(url), config, admin).response.status)
        assertEquals("file:stubs/saml/idp-metadata.xml", getJson(url, admin)["metadataUrl"].asText())
        // Saving an enabled config registers it at once under the organization's registration id.
        assertNotNull(store.findByRegistrationId(registrationId))

        // Disabling through the status endpoint removes the registration, enabling adds it back,
        // and an unknown organization gives 404.
        assertEquals(200, call(put("$url/status?enabled=false"), jwt = admin).response.status)
        assertEquals(false, getJson(url, admin)["enabled"].asBoolean())
        assertNull(store.findByRegistrationId(registrationId))
        call(put("$url/status?enabled=true"), jwt = admin)
        assertNotNull(store.findByRegistrationId(registrationId))
        assertEquals(404, call(get("/api/organizations/none-$run/sso-config"), jwt = admin).response.status)

        // After the registration is removed by hand, registerSamlConfigurations restores it from
        // the stored config.
        store.removeRegistration(registrationId)
        samlConfigService.registerSamlConfigurations()
        assertNotNull(store.findByRegistrationId(registrationId))

        // The authenticate endpoint redirects with 302 to the IdP's SSO URL with a SAMLRequest
        // parameter, and the service-provider metadata carries the saved spEntityId.
        val redirect = call(get("/saml2/authenticate/$registrationId"))
        assertEquals(302, redirect.response.status)
        assertTrue(redirect.response.redirectedUrl!!.startsWith("http://localhost:9090/idp/sso?SAMLRequest="))
        val metadata = call(get("/saml2/service-provider-metadata/$registrationId")).response.contentAsString
        assertTrue(metadata.contains("entityID=\"insights-sp\""), metadata)
    }

    @Test
    fun `the success handler onboards a new user and switches an existing one to SSO`() {
        val (orgId, _) = userWithOrg("eve")
        val domain = "eve-$run.com"
        jdbc.update("INSERT INTO organization_email_domain (domain_name, organization_id, created_ts) VALUES (?, ?, NOW())", domain, orgId)
        // Linking the domain and saving SSO config lets the handler place users of that domain in
        // eve's organization.
        call(post("/api/organizations/$orgId/sso-config"), config, superAdmin())

        val newcomer = "new@$domain"
        assertNull(userService.findUserByEmail(newcomer))
        // A first SSO sign-in creates the user in the domain's organization, sets the jwt cookie
        // and redirects to login-sso with a profile parameter.
        val response = signIn(newcomer)
        assertTrue(response.redirectedUrl!!.startsWith("/dashboard/login-sso?profile="))
        assertTrue(response.getHeader("Set-Cookie")!!.startsWith("jwt="))
        assertEquals(orgId, userService.findUserByEmail(newcomer)!!.organization!!.id)

        // eve registered with a password; after an SSO sign-in the same account's type becomes
        // SSO.
        val existing = "eve-$run@$domain"
        assertEquals(AccountAuthnType.PASSWORD, userService.findUserByEmail(existing)!!.accountAuthnType)
        assertTrue(signIn(existing).getHeader("Set-Cookie")!!.startsWith("jwt="))
        assertEquals(AccountAuthnType.SSO, userService.findUserByEmail(existing)!!.accountAuthnType)
    }

    /**
     * Builds a principal for the email with a name attribute and a minimal response string with no
     * authorities, then calls the handler and returns what it wrote.
     */
    private fun signIn(email: String): MockHttpServletResponse {
        val principal = DefaultSaml2AuthenticatedPrincipal(email, mapOf("name" to listOf<Any>("Eve")))
        val response = MockHttpServletResponse()
        successHandler.onAuthenticationSuccess(MockHttpServletRequest(), response, Saml2Authentication(principal, "<Response/>", emptyList()))
        return response
    }
}
