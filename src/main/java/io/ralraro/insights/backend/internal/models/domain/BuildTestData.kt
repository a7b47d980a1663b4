/*
 * Maps a build_test_data row that keeps a service's test data and config as raw JSON text, with
 * creation and update timestamps.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.Table
import java.time.LocalDateTime

/**
 * The identity column assigns id on insert, so 0 marks an unsaved row; both timestamps default to
 * construction time, and nothing here refreshes updatedTs.
 */
@Entity
@Table(name = "build_test_data")
class BuildTestData(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,
    @Column(name = "service_id", nullable = false)
    var serviceId: Long = 0,
    @Column(name = "test_data_json", columnDefinition = "TEXT")
    var testDataJson: String? = null,      // JSON string stored as TEXT
    @Column(name = "ralraro_config_json", columnDefinition = "TEXT")
    var ralraroConfigJson: String? = null,
    @Column(name = "created_ts", nullable = false)
    var createdTs: LocalDateTime = LocalDateTime.now(),
    @Column(name = "updated_ts", nullable = false)
    var updatedTs: LocalDateTime = LocalDateTime.now()
)
