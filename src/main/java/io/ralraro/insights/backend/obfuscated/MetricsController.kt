/*
 * Reports timing statistics from the Micrometer registry as a JSON map. The map holds the names of
 * all timers present, then a summary for each of three fixed timer names, or a text note when one
 * of them is not registered. Under the same key a client can receive either a nested map or a
 * plain string.
 */
package io.ralraro.insights.backend.obfuscated

import io.micrometer.core.instrument.MeterRegistry

import java.util.concurrent.TimeUnit

import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api/metrics")
class MetricsController(
    private val meterRegistry: MeterRegistry
) {
    @GetMapping("/ingestion")
    fun getIngestionMetrics(): ResponseEntity<Map<String, Any>> {
        // mutableMapOf keeps insertion order, so keys are serialized in the order they are added
        // below.
        val metrics = mutableMapOf<String, Any>()
        
        // Get available timer names first
        val availableTimers = meterRegistry.meters
            .filter { it.id.type.toString() == "TIMER" }
            .map { it.id.name }
        // The list comes from whatever meters are registered at call time, so it can be empty.
        metrics["availableTimers"] = availableTimers
        
        // Get build ingestion metrics
        val buildTimer = meterRegistry.find("ralraro.builds.ingestion").timer()
        // find(...).timer() is null when no timer of this name is registered, which leads to the
        // text note instead of numbers.
        if (buildTimer != null) {
            // totalTime is interpolated raw, while mean and max use "%.2f". For example, a total
            // of 1234.5 gives "1234.5ms" and a mean of 12.345 gives "12.35ms". format uses the
            // default locale, so the decimal mark may differ between hosts.
            metrics["buildIngestion"] = mapOf(
                "count" to buildTimer.count(),
                "totalTime" to "${buildTimer.totalTime(TimeUnit.MILLISECONDS)}ms",
                "meanTime" to "%.2fms".format(buildTimer.mean(TimeUnit.MILLISECONDS)),
                "maxTime" to "%.2fms".format(buildTimer.max(TimeUnit.MILLISECONDS))
            )
        } else {
            metrics["buildIngestion"] = "No data - timer not found"
        }
        
        // Get usage consumption metrics
        val usageTimer = meterRegistry.find("ralraro.usage.consumption").timer()
        if (usageTimer != null) {
            // Same layout as buildIngestion, applied to the usage consumption timer.
            metrics["usageConsumption"] = mapOf(
                "count" to usageTimer.count(),
                "totalTime" to "${usageTimer.totalTime(TimeUnit.MILLISECONDS)}ms",
                "meanTime" to "%.2fms".format(usageTimer.mean(TimeUnit.MILLISECONDS)),
                "maxTime" to "%.2fms".format(usageTimer.max(TimeUnit.MILLISECONDS))
            )
        } else {
            metrics["usageConsumption"] = "No data - timer not found"
        }
        
        // Get usage query metrics
        val usageQueryTimer = meterRegistry.find("ralraro.usage.query").timer()
        if (usageQueryTimer != null) {
            // Same layout again, applied to the usage query timer.
            metrics["usageQuery"] = mapOf(
                "count" to usageQueryTimer.count(),
                "totalTime" to "${usageQueryTimer.totalTime(TimeUnit.MILLISECONDS)}ms",
                "meanTime" to "%.2fms".format(usageQueryTimer.mean(TimeUnit.MILLISECONDS)),
                "maxTime" to "%.2fms".format(usageQueryTimer.max(TimeUnit.MILLISECONDS))
            )
        } else {
            metrics["usageQuery"] = "No data - timer not found"
        }
        
        return ResponseEntity.ok(metrics)
    }
}
