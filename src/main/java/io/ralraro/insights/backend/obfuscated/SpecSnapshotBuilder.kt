/*
 * Summarises specifications from all services, pooled by spec id. Each SpecSnapshot gets three
 * counts of distinct operation keys: provided operations, consumed operations with count zero, and
 * consumed operations with a positive count.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.Service
import io.ralraro.insights.backend.internal.models.dtos.service.SpecSnapshot
import io.ralraro.insights.backend.internal.models.enums.SpecMode

class SpecSnapshotBuilder(private val services: List<Service>) {
    fun buildSnapshots(): Map<String, SpecSnapshot> {
        return services.flatMap { it.specifications }
            .groupBy { it.specId }
            .mapValues { (specId, specs) ->
                SpecSnapshot(
                    specId,
                    specs.filter { it.mode == SpecMode.PROVIDE }.flatMap { it.operations }.distinctBy { it.operationKey }.size,
                    specs.filter { it.mode == SpecMode.CONSUME }.flatMap { it.operations }.filter { it.count == 0 }.distinctBy { it.operationKey }.count(),
                    specs.filter { it.mode == SpecMode.CONSUME }.flatMap { it.operations }.filter { it.count > 0 }.distinctBy { it.operationKey }.count()
                )
            }
    }
}
