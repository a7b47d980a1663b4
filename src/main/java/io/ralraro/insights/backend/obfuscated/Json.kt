/*
 * Serializes any value to a JSON string with one shared, Kotlin-aware ObjectMapper. A null
 * receiver returns null rather than the text "null".
 */
package io.ralraro.insights.backend.obfuscated

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

private val objectMapper = ObjectMapper().registerKotlinModule()

fun Any?.toJson(): String? {
    return this?.let { objectMapper.writeValueAsString(it) }
}
