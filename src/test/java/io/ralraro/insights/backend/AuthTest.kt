/*
 * End-to-end checks of sign-up, login, tokens, organization access and SSO discovery, all through
 * the HTTP API. The first test is one user's life cycle, whose steps must run in order because
 * each needs the token or password of the one before. The second checks the JSON error replies for
 * bad credentials, no token or a bad token, a foreign organization and a foreign orgId parameter.
 * It also checks that a super admin passes where others are refused. The last two cover SSO lookup
 * by email domain and dashboard routing.
 */
package io.ralraro.insights.backend

import io.ralraro.insights.backend.internal.models.domain.Organization
import io.ralraro.insights.backend.internal.models.domain.OrganizationEmailDomain
import io.ralraro.insights.backend.obfuscated.JwtUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Value
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post

class AuthTest : ApiTest() {
    @Value("\${jwt.secret}") lateinit var secret: String

    @Test
    fun `register, log in, use the token, change the password and log out`() {
        val email = "ann-$run@ann-$run.com"
        val registered = call(post("/api/auth/register"), mapOf("email" to email, "password" to "pw"))
        assertEquals(201, registered.response.status)
        assertEquals(email, json(registered)["email"].asText())
        // Registering the same email again fails with 400, even with a different password.
        assertEquals(400, call(post("/api/auth/register"), mapOf("email" to email, "password" to "x")).response.status)

        val jwt = login(email)
        val org = json(call(post("/api/organizations"), mapOf("userEmail" to email, "name" to "Ann $run"), jwt))
        val orgId = org["id"].asText()
        // The creator is the first user listed for the new organization.
        assertEquals(email, getJson("/api/organizations/$orgId", jwt)["users"][0]["email"].asText())

        // The same token is accepted in an Authorization Bearer header instead of the cookie.
        val bearer = call(get("/api/organizations/$orgId").header("Authorization", "Bearer $jwt"))
        assertEquals(200, bearer.response.status)

        // Posting with an existing orgId renames that organization rather than creating another.
        val renamed = call(post("/api/organizations"), mapOf("userEmail" to email, "name" to "Ann2 $run", "orgId" to orgId), jwt)
        assertEquals("Ann2 $run", json(renamed)["name"].asText())

        val changed = call(post("/api/users/password"), mapOf("email" to email, "oldPassword" to "pw", "newPassword" to "pw2"), jwt)
        assertEquals(200, changed.response.status)
        // Logging in with the new password must answer 200, which login asserts.
        login(email, "pw2")

        // Logout needs no token and clears the cookie by sending it back with maxAge 0.
        val logout = call(post("/api/auth/logout"))
        assertEquals(0, logout.response.getCookie("jwt")!!.maxAge)
    }

    @Test
    fun `bad credentials, a missing token and another org's id give the JSON error`() {
        val (orgId, jwt) = userWithOrg("bob")
        // A wrong password and an unknown email both give the same BAD_CREDENTIALS code.
        val wrong = call(post("/api/auth/login"), mapOf("email" to "bob-$run@bob-$run.com", "password" to "bad"))
        assertEquals(401, wrong.response.status)
        assertEquals("BAD_CREDENTIALS", json(wrong)["errorCode"].asText())
        val unknown = call(post("/api/auth/login"), mapOf("email" to "nobody-$run@x.com", "password" to "pw"))
        assertEquals("BAD_CREDENTIALS", json(unknown)["errorCode"].asText())

        // No token gives 401 AUTHENTICATION_REQUIRED; an unparsable token also gives 401.
        val anonymous = call(get("/api/organizations/$orgId"))
        assertEquals(401, anonymous.response.status)
        assertEquals("AUTHENTICATION_REQUIRED", json(anonymous)["errorCode"].asText())
        val forged = call(get("/api/organizations/$orgId"), jwt = "not.a.token")
        assertEquals(401, forged.response.status)
        // Token made with the test's own jwt.secret; login still answers 200 with it attached as
        // the cookie, so the login endpoint does not depend on that cookie.
        val expired = JwtUtil(secret, -60).createToken("bob-$run@bob-$run.com")
        assertEquals(200, call(post("/api/auth/login"), mapOf("email" to "bob-$run@bob-$run.com", "password" to "pw"), expired).response.status)

        val (beaOrg, _) = userWithOrg("bea")
        // Reading another user's organization is denied; renaming it through the create endpoint
        // is refused with the ownership message.
        assertEquals("ORGANIZATION_ACCESS_DENIED", json(call(get("/api/organizations/$beaOrg"), jwt = jwt))["errorCode"].asText())
        val takeover = call(post("/api/organizations"), mapOf("userEmail" to "bea-$run@bea-$run.com", "name" to "Taken $run", "orgId" to beaOrg), jwt)
        assertEquals("You are not the owner of this organization", json(takeover)["message"].asText())

        // The orgId query parameter is checked too: a foreign one is denied, the user's own
        // passes, and a super admin's token passes for any orgId.
        val other = call(get("/api/builds?orgId=someone-else&repoId=r"), jwt = jwt)
        assertEquals("ORGANIZATION_ACCESS_DENIED", json(other)["errorCode"].asText())
        assertEquals(200, call(get("/api/builds?orgId=$orgId&repoId=r"), jwt = jwt).response.status)
        assertEquals(200, call(get("/api/builds?orgId=someone-else&repoId=r"), jwt = superAdmin()).response.status)
    }

    @Test
    fun `check-email and sso redirect tell a domain with enabled SSO from an unknown one`() {
        val (orgId, _) = userWithOrg("carl")
        val domain = "carl-$run.com"
        // SSO is found through the email's domain, so the domain is linked to the organization and
        // an enabled SAML config is inserted by SQL. Its metadata is read from a local file.
        jdbc.update("INSERT INTO organization_email_domain (domain_name, organization_id, created_ts) VALUES (?, ?, NOW())", domain, orgId)
        jdbc.update("INSERT INTO sso_config (sso_type, organization_id, enabled, metadata_url, sp_entity_id, created_ts, updated_ts) " +
            "VALUES ('SAML', ?, TRUE, 'file:stubs/saml/idp-metadata.xml', 'insights-sp', NOW(), NOW())", orgId)

        assertTrue(json(call(post("/api/auth/check-email"), mapOf("email" to "x@$domain")))["hasSso"].asBoolean())
        assertEquals(false, json(call(post("/api/auth/check-email"), mapOf("email" to "x@unknown-$run.com")))["hasSso"].asBoolean())
        val redirect = json(call(post("/api/auth/sso/redirect"), mapOf("email" to "x@$domain")))
        // The registration id at the end of the URL is carl-<run>, belonging to this organization.
        assertEquals("http://localhost/saml2/authenticate/carl-$run", redirect["redirectUrl"].asText())
        // An email whose domain has no SSO gives 400 on redirect, and a body without an email
        // gives 400 on check-email.
        assertEquals(400, call(post("/api/auth/sso/redirect"), mapOf("email" to "x@unknown-$run.com")).response.status)
        assertEquals(400, call(post("/api/auth/check-email"), emptyMap<String, String>()).response.status)

        // Adding two domains to an unsaved Organization keeps both; this checks the entity alone,
        // without the database.
        val org = Organization(name = "Carl $run", createdBy = "carl")
        listOf("a.$domain", "b.$domain").forEach { org.emailDomains.add(OrganizationEmailDomain(domainName = it, organization = org)) }
        assertEquals(2, org.emailDomains.size)
    }

    @Test
    fun `the root redirects to the dashboard, whose routes open its page`() {
        // The root redirects to /dashboard; a deeper dashboard route is forwarded to index.html,
        // which is served as an HTML page.
        assertEquals("/dashboard", call(get("/")).response.redirectedUrl)
        assertEquals("/dashboard/index.html", call(get("/dashboard/builds/recent")).response.forwardedUrl)
        assertTrue(call(get("/dashboard/index.html")).response.contentAsString.contains("<html"))
    }
}
