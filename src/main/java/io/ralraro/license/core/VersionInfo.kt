/*
 * Holds fixed build metadata for the license core module; describe returns the version with a "v"
 * prefix, here "v0.4.0".
 */
package io.ralraro.license.core

/**
 * Version information of this module.
 */
object VersionInfo {
    val version = "0.4.0"
    val gitCommit = "fb6cb66fa79ed49e21ca38d1c55e0e33d640f5e3"
    val gitShortCommit = "fb6cb66f"
    val group = "io.ralraro.license"
    val name = "core"

    /**
     * Get formatted version string
     */
    fun describe(): String {
        return "v$version"
    }
}
