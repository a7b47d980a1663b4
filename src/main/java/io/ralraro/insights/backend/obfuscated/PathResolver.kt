/*
 * Provides shared helpers that turn a spec path into a location string, either as a URI under a
 * repository URL or as a local path.
 */
package io.ralraro.insights.backend.obfuscated

import java.net.URI
import java.nio.file.Paths

interface PathResolver<T> {
    fun resolvePath(value: T): String

    fun resolveFromRepoUrl(repoUrl: String, specPath: String): String {
        // URI.resolve drops the last segment of a base without a trailing slash, so the slash is
        // added to keep the repo segment in the result.
        val baseUrl = if (repoUrl.endsWith("/")) {
            repoUrl
        } else {
            "$repoUrl/"
        }
        return resolveUri(baseUrl, specPath)
    }

    fun resolveUri(baseUri: String, specPath: String): String =
        URI(baseUri).resolve(specPath).toString()

    /**
     * The result is repoId, a colon, then the absolute spec path made relative to the process
     * working directory.
     */
    fun toLocalPath(repoId: String, configPath: String, specPath: String): String = "$repoId:${
        Paths.get(System.getProperty("user.dir")).relativize(Paths.get(configPath).resolveSibling(specPath).toAbsolutePath())
    }"
}
