/*
 * Joins the four values with "|" into one cache-key string.
 */
package io.ralraro.insights.backend.obfuscated

fun buildCacheKey(
    authToken: String,
    orgId: String,
    scope: String,
    groupId: Int
): String = listOf(authToken, orgId, scope, groupId).joinToString("|")
