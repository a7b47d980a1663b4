/*
 * Tests usage metering. The consume endpoint adds units per organization and metric, and a
 * scheduled flush writes the totals to org_current_usage and org_usage. The usage view is open to
 * super admins only. The second test drives UsageAccumulator with a UsageTxService whose first
 * save fails, to check that a failed flush keeps its data for the next one.
 */
package io.ralraro.insights.backend

import io.ralraro.insights.backend.internal.models.domain.OrgMetricKey
import io.ralraro.insights.backend.obfuscated.OrgMetricStore
import io.ralraro.insights.backend.obfuscated.UsageAccumulator
import io.ralraro.insights.backend.obfuscated.UsageTxService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.dao.DataAccessException
import org.springframework.dao.DataAccessResourceFailureException
import org.springframework.transaction.support.TransactionTemplate
import java.sql.Date
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post

class UsageTest : ApiTest() {
    @Autowired lateinit var store: OrgMetricStore
    @Autowired lateinit var transactions: TransactionTemplate

    /**
     * consume is called without a token.
     */
    private fun consume(orgId: String, body: Any) = call(post("/api/orgs/$orgId/consume"), body).response

    @Test
    fun `consumed units add up, are flushed to both tables and shown to a super admin only`() {
        val (orgId, jwt) = userWithOrg("meter")
        // preauth answers the text true, also without a token.
        assertEquals("true", call(get("/api/orgs/$orgId/preauth")).response.contentAsString)
        // Two accepted consumes of 2 and 3 units must later sum to 5; an empty body gives 400, and
        // an entry without a feature gives VALIDATION_ERROR.
        assertEquals(202, consume(orgId, mapOf("consumption" to listOf(mapOf("feature" to "mocks", "used" to 2)))).status)
        assertEquals(202, consume(orgId, mapOf("consumption" to listOf(mapOf("feature" to "mocks", "used" to 3)))).status)
        assertEquals(400, consume(orgId, "").status)
        assertEquals("VALIDATION_ERROR", mapper.readTree(consume(orgId, mapOf("consumption" to listOf(mapOf("used" to 1)))).contentAsString)["errorCode"].asText())

        // The scheduler flushes every usage.flush-ms.
        val current = "SELECT COALESCE(SUM(used), 0) FROM org_current_usage WHERE org_id = ? AND metric = 'mocks'"
        // Polls at most 40 times 250 ms, about 10 seconds, until a flush has written something,
        // then expects the full 5 in both tables.
        for (i in 1..40) if (jdbc.queryForObject(current, Long::class.java, orgId) == 0L) Thread.sleep(250)
        assertEquals(5L, jdbc.queryForObject(current, Long::class.java, orgId))
        assertEquals(5L, jdbc.queryForObject("SELECT SUM(delta) FROM org_usage WHERE org_id = ? AND metric = 'mocks'", Long::class.java, orgId))

        // A super admin sees 5 this month and 0 last month; the organization's own user gets 403.
        val usage = getJson("/api/orgs/$orgId/usage", superAdmin())["usage"].single()
        assertEquals("mocks 5 0", "${usage["metric"].asText()} ${usage["currentUsage"]} ${usage["previousUsage"]}")
        assertEquals(403, call(get("/api/orgs/$orgId/usage"), jwt = jwt).response.status)
        assertTrue(getJson("/api/metrics/ingestion", jwt)["usageConsumption"]["count"].asInt() >= 2)
    }

    @Test
    fun `a failed save puts back its batch and the ones after it`() {
        val saved = mutableMapOf<OrgMetricKey, Long>()
        var down = true
        // The first saveUsage throws and clears down, and each later call records its map.
        val tx = object : UsageTxService(store, transactions) {
            override fun saveUsage(usage: Map<OrgMetricKey, Long>, periodStart: Date) {
                if (down) { down = false; throw DataAccessResourceFailureException("down") }
                saved += usage
            }
        }
        // batchSize 1 makes a and b separate batches.
        val accumulator = UsageAccumulator(tx, batchSize = 1)
        accumulator.add("a", "mocks", 1)
        accumulator.add("b", "mocks", 2)
        // The first flush fails on batch a, so a is put back and b, after it, is put back unsent;
        // the second flush saves both with no loss or doubling.
        assertThrows<DataAccessException> { accumulator.flush() }
        accumulator.flush()
        assertEquals(mapOf(OrgMetricKey("a", "mocks") to 1L, OrgMetricKey("b", "mocks") to 2L), saved)
    }
}
