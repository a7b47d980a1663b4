/*
 * Holds nullable test-data and config maps, each keyed by string, plus creation and update
 * timestamps.
 */
package io.ralraro.insights.backend.internal.models.dtos.response

import java.time.LocalDateTime

data class TestDataRecord(
    val ralraroTestData: Map<String, Any?>?,
    val ralraroConfig: Map<String, Any?>?,
    val createdTs: LocalDateTime,
    val updatedTs: LocalDateTime
)
