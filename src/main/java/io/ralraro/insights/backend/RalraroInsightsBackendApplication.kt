/*
 * Entry point that loads the license first; any exception prints the error and exits with status 1
 * before Spring starts.
 */
package io.ralraro.insights.backend

import io.ralraro.insights.backend.obfuscated.LicenseLoader

import java.util.TimeZone

import kotlin.system.exitProcess

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication

@SpringBootApplication
class RalraroInsightsBackendApplication

fun main(args: Array<String>) {
    try {
        LicenseLoader().loadLicense()
    } catch (e: Exception) {
        System.err.println("License validation failed: ${e.message}")
        e.printStackTrace()
        exitProcess(1)
    }

    // Set before runApplication, so code that uses the default zone sees UTC.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    runApplication<RalraroInsightsBackendApplication>(*args)
}
