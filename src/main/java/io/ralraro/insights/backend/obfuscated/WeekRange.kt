/*
 * Counts the weeks between two times and returns their zero-based indices.
 */
package io.ralraro.insights.backend.obfuscated

import java.time.Duration
import java.time.LocalDateTime
import kotlin.math.floor

// A partial trailing week counts as a whole week.
fun weekIndicesBetween(start: LocalDateTime, end: LocalDateTime): List<Int> {
    val totalDays = Duration.between(start, end).toMillis() / (24.0 * 60.0 * 60.0 * 1000.0)
    // For example, 10 days is 1.43 weeks, so floor(1.43) plus 1 gives indices 0 and 1, and exactly
    // 14 days also gives 0 and 1. An end before start gives an empty list.
    val totalWeeks = if (totalDays % 7 == 0.0) floor(totalDays / 7).toInt() else floor(totalDays / 7).toInt() + 1
    return (0 until totalWeeks).toList()
}
