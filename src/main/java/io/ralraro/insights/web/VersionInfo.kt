/*
 * Holds fixed build metadata for this module as constants; describe prefixes the version with "v",
 * so 0.1.9 becomes "v0.1.9".
 */
package io.ralraro.insights.web

/**
 * Version information of this module.
 */
object VersionInfo {
    val version = "0.1.9"
    val gitCommit = "1bbdea918921eb8ca3b6120afbdab6a567fcfa3b"
    val gitShortCommit = "1bbdea91"
    val group = "io.ralraro.insights"
    val name = "web"

    /**
     * Get formatted version string
     */
    fun describe(): String {
        return "v$version"
    }
}
