/*
 * Groups a list of TestDataRecord values under one numeric service id and one organisation id.
 */
package io.ralraro.insights.backend.internal.models.dtos.response

data class BuildTestDataResponse(
    val serviceId: Long,
    val orgId: String,
    val testDataRecords: List<TestDataRecord>
)
