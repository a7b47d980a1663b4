/*
 * Accepts build reports at two URLs, validates them, hands them to BuildReportService and times
 * each call.
 */
package io.ralraro.insights.backend.obfuscated

import io.micrometer.core.annotation.Timed
import io.ralraro.insights.backend.internal.models.domain.BuildReport

import jakarta.validation.Valid

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RestController

@RestController
@Qualifier("ralraro.BuildReport")
class BuildReportController(private val buildReportService: BuildReportService) {
    @PostMapping("/api/github-build-report", "/api/build-report")
    @Timed(value = "ralraro.builds.ingestion", description = "Time taken to process build reports")
    fun ingestBuildReport(@Valid @RequestBody buildReport: BuildReport): ResponseEntity<String> {
        buildReportService.saveBuildReport(buildReport)
        return ResponseEntity.ok("ok")
    }
}
