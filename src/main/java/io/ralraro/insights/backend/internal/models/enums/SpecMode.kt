/*
 * Maps the mode text stored on a service row to either provide or consume.
 */
package io.ralraro.insights.backend.internal.models.enums

import io.ralraro.insights.backend.internal.models.domain.ServiceRow

enum class SpecMode(val value: String) {
    PROVIDE("provide"),
    CONSUME("consume");

    companion object {
        fun resolve(row: ServiceRow): SpecMode {
            // Matches row.mode exactly and case-sensitively, so "Provide" finds nothing; any
            // unmatched mode throws a plain Exception naming the service id and spec id.
            return entries.find { it.value == row.mode } ?: throw Exception("Unknown spec mode: ${row.mode} found in service specification with id: ${row.serviceId} and spec id: ${row.specId}")
        }
    }
}
