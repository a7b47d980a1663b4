/*
 * Stores each build's Ralraro test data and config as JSON text per service, and reads them
 * back. saveBuildTestData turns the two optional parts of a BuildReport into JSON strings and
 * passes them to BuildTestDataRepository, returning the id of the saved record. getBuildTestData
 * loads every record for a service and parses each JSON column back into a map, keeping the
 * record's timestamps.
 */
package io.ralraro.insights.backend.obfuscated

import com.fasterxml.jackson.databind.ObjectMapper

import io.ralraro.insights.backend.internal.models.domain.BuildReport
import io.ralraro.insights.backend.internal.models.dtos.response.BuildTestDataResponse
import io.ralraro.insights.backend.internal.models.dtos.response.TestDataRecord

import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service

@Service
@Qualifier("ralraro.BuildTestDataService")
class BuildTestDataService(
    private val store: BuildTestDataRepository,
    private val objectMapper: ObjectMapper
) {

    private val logger = LoggerFactory.getLogger(BuildTestDataService::class.java)

    fun saveBuildTestData(serviceId: Long, report: BuildReport): Long {
        // A missing part is kept as null instead of being written as JSON text, so the repository
        // gets null for that column.
        val testDataJson = report.ralraroTestData?.let { objectMapper.writeValueAsString(it) }
        val configJson = report.ralraroConfig?.let { objectMapper.writeValueAsString(it) }
        return store.save(serviceId, testDataJson, configJson).id
    }

    fun getBuildTestData(serviceId: Long, org: String): BuildTestDataResponse {
        val results = store.findByServiceId(serviceId)

        // Having no records is not an error: the service is logged and the response still comes
        // back, with an empty records list.
        if (results.isEmpty()) {
            logger.info("No test data found for serviceId: $serviceId in org: $org")
        }
        val testDataRecords = results.map {
            // Each column is parsed on its own, so a record can carry test data with a null
            // config, or the other way round.
            val ralraroTestData: Map<String, Any>? = it.testDataJson?.let { json ->
                objectMapper.readValue(json, Map::class.java) as Map<String, Any>
            }
            val ralraroConfig: Map<String,Any>? = it.ralraroConfigJson?.let { json ->
                objectMapper.readValue(json, Map::class.java) as Map<String, Any>
            }
            TestDataRecord(
                ralraroTestData = ralraroTestData,
                ralraroConfig = ralraroConfig,
                createdTs = it.createdTs,
                updatedTs = it.updatedTs
            )
        }
        
        return BuildTestDataResponse(
            serviceId = serviceId,
            orgId = org,
            testDataRecords = testDataRecords
        )
    }
}
