/*
 * Holds string-keyed snapshots for the previous week alongside lists of snapshots grouped under
 * integer keys.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.service.ServiceSnapshot

data class SnapshotAccumulation(
    val previousWeek: Map<String, ServiceSnapshot>,
    val result: Map<Int, List<ServiceSnapshot>>
)
