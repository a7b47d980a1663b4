/*
 * Converts a zoned timestamp to the wall-clock time of the same instant in UTC.
 */
package io.ralraro.insights.backend.obfuscated

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime

fun ZonedDateTime.toUtcLocalDateTime(): LocalDateTime {
    return withZoneSameInstant(ZoneId.of("UTC")).toLocalDateTime()
}
