/*
 * Joins the four values with "|" into one cache-key string.
 */
package io.ralraro.insights.backend.obfuscated

fun buildCacheKey(
    specId: String,
    path: String,
    method: String,
    responseCode: Int
): String = listOf(specId, path, method, responseCode).joinToString("|")
