package io.ralraro.insights.backend

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post

class UsageTest : ApiTest() {
    private fun consume(orgId: String, body: Any) = call(post("/api/orgs/$orgId/consume"), body).response

    @Test
    fun `consumed units add up, are flushed to both tables and shown to a super admin only`() {
        val (orgId, jwt) = userWithOrg("meter")
        assertEquals("true", call(get("/api/orgs/$orgId/preauth")).response.contentAsString)
        assertEquals(202, consume(orgId, mapOf("consumption" to listOf(mapOf("feature" to "mocks", "used" to 2)))).status)
        assertEquals(202, consume(orgId, mapOf("consumption" to listOf(mapOf("feature" to "mocks", "used" to 3)))).status)
        assertEquals(400, consume(orgId, "").status)
        assertEquals("VALIDATION_ERROR", mapper.readTree(consume(orgId, mapOf("consumption" to listOf(mapOf("used" to 1)))).contentAsString)["errorCode"].asText())

        // The scheduler flushes every usage.flush-ms.
        val current = "SELECT COALESCE(SUM(used), 0) FROM org_current_usage WHERE org_id = ? AND metric = 'mocks'"
        for (i in 1..40) if (jdbc.queryForObject(current, Long::class.java, orgId) == 0L) Thread.sleep(250)
        assertEquals(5L, jdbc.queryForObject(current, Long::class.java, orgId))
        assertEquals(5L, jdbc.queryForObject("SELECT SUM(delta) FROM org_usage WHERE org_id = ? AND metric = 'mocks'", Long::class.java, orgId))

        val usage = getJson("/api/orgs/$orgId/usage", superAdmin())["usage"].single()
        assertEquals("mocks 5 0", "${usage["metric"].asText()} ${usage["currentUsage"]} ${usage["previousUsage"]}")
        assertEquals(403, call(get("/api/orgs/$orgId/usage"), jwt = jwt).response.status)
        assertTrue(getJson("/api/metrics/ingestion", jwt)["usageConsumption"]["count"].asInt() >= 2)
    }
}
