/*
 * Base class for the API tests, giving helpers that send JSON, attach the jwt cookie and parse
 * replies into JSON trees. The user helpers build on one another: register, log in for a cookie,
 * create an organization with that cookie, then log in again. superAdmin also edits rows by SQL
 * and grants the role before its login. Every email and name gets the run suffix.
 */
package io.ralraro.insights.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import io.ralraro.insights.backend.internal.models.domain.Role
import io.ralraro.insights.backend.obfuscated.UserService
import jakarta.servlet.http.Cookie
import org.junit.jupiter.api.Assertions.assertEquals
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.http.MediaType
import org.springframework.jdbc.core.JdbcTemplate
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.MvcResult
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import java.util.UUID

/** Shared helpers: the whole application on MariaDB, driven through MockMvc with the JWT cookie. */
@SpringBootTest
@AutoConfigureMockMvc
abstract class ApiTest {
    @Autowired lateinit var mvc: MockMvc
    @Autowired lateinit var jdbc: JdbcTemplate
    @Autowired lateinit var mapper: ObjectMapper
    @Autowired lateinit var userService: UserService

    /** Keeps names unique, as the database outlives a run. */
    val run: String = UUID.randomUUID().toString().take(8)

    /**
     * A String body is sent as is, so empty or hand-written JSON can be posted; any other object
     * is serialised by the shared mapper. The result comes back whatever the status, so callers
     * assert the status themselves.
     */
    fun call(request: MockHttpServletRequestBuilder, body: Any? = null, jwt: String? = null): MvcResult {
        if (body != null) request.contentType(MediaType.APPLICATION_JSON)
            .content(body as? String ?: mapper.writeValueAsString(body))
        if (jwt != null) request.cookie(Cookie("jwt", jwt))
        return mvc.perform(request).andReturn()
    }

    fun json(result: MvcResult): JsonNode = mapper.readTree(result.response.contentAsString)

    /**
     * Fails the test unless the login answers 200, with the reply body as the failure message,
     * then returns the jwt cookie's value; the !! fails if no such cookie was set.
     */
    fun login(email: String, password: String = "pw"): String {
        val result = call(post("/api/auth/login"), mapOf("email" to email, "password" to password))
        assertEquals(200, result.response.status, result.response.contentAsString)
        return result.response.getCookie("jwt")!!.value
    }

    /** Registers a user and gives an organisation, returning the org id and a fresh token. */
    fun userWithOrg(name: String): Pair<String, String> {
        // For example, name bob with run 1a2b3c4d gives bob-1a2b3c4d@bob-1a2b3c4d.com, which
        // AuthTest rebuilds by hand to log in again.
        val email = "$name-$run@$name-$run.com"
        call(post("/api/auth/register"), mapOf("email" to email, "password" to "pw"))
        // The organization is created with the first login's token; the second login returns a
        // token issued after the organization exists.
        val org = json(call(post("/api/organizations"), mapOf("userEmail" to email, "name" to "$name $run"), login(email)))
        return org["id"].asText() to login(email)
    }

    /**
     * Registers a user and moves it into the ralraro-platform organization by SQL, then grants
     * SUPER_ADMIN; the login comes last, so the token is issued after the role change.
     */
    fun superAdmin(): String {
        val email = "admin-$run@hq.com"
        call(post("/api/auth/register"), mapOf("email" to email, "password" to "pw"))
        // INSERT IGNORE adds the platform row only if absent; the positional VALUES depend on the
        // organization table having these five columns in this order.
        jdbc.update("INSERT IGNORE INTO organization VALUES ('ralraro-platform', 'Ralraro HQ', 'ci', NOW(), NOW())")
        jdbc.update("UPDATE `user` SET org_id = 'ralraro-platform' WHERE email = ?", email)
        userService.setRole(userService.findUserByEmail(email)!!.id, Role.SUPER_ADMIN)
        return login(email)
    }

    /**
     * The status is not checked, so an error reply is parsed like a success, which tests use to
     * read errorCode and message.
     */
    fun getJson(url: String, jwt: String? = null): JsonNode = json(call(get(url), jwt = jwt))
}
