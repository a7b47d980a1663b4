/*
 * Starts the application under the trial profile and checks that both SAML routes answer 404, so
 * that profile serves no SAML login or metadata endpoints.
 */
package io.ralraro.insights.backend

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.springframework.test.context.ActiveProfiles
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get

@ActiveProfiles("trial")
class TrialTest : ApiTest() {
    @Test
    fun `the trial profile starts without SAML endpoints`() {
        assertEquals(404, call(get("/saml2/authenticate/any")).response.status)
        assertEquals(404, call(get("/saml2/service-provider-metadata/any")).response.status)
    }
}
