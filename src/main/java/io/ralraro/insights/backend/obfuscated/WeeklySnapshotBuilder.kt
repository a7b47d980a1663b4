/*
 * Builds, for each week index, the list of service snapshots in effect that week. Baseline
 * services set the starting state. Each week then starts from the previous week's result, and a
 * repo with data that week has its snapshot replaced. For example, with baseline {A}, week 0 data
 * {B} and no data in week 1, both weeks get [A, B].
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.Service
import io.ralraro.insights.backend.internal.models.dtos.service.ServiceSnapshot

class WeeklySnapshotBuilder(
    private val weekIndices: List<Int>,
    private val services: List<Service>,
    private val baselineServices: List<Service>
) {
    fun buildSnapshotsByWeek(): Map<Int, List<ServiceSnapshot>> {
        // If two baseline services share a repoId, associateBy keeps the last one.
        val baselineByRepo = baselineServices.map { it.buildSnapshot() }.associateBy { it.repoId }

        val servicesByWeek = services.groupBy { it.weekIndex }
        // If one week has two services with the same repoId, associate keeps the last snapshot.
        val snapshotsByWeek = servicesByWeek.mapValues { (_, weekServices) ->
            weekServices.associate { it.repoId to it.buildSnapshot() }
        }

        // Each week starts from the previous week's snapshots, so repos without new data keep their last state.
        return weekIndices.fold(
            SnapshotAccumulation(baselineByRepo, emptyMap())
        ) { accumulation, weekIndex ->
            val weekSnapshots = snapshotsByWeek[weekIndex] ?: emptyMap()
            val merged = mergeSnapshots(weekSnapshots, accumulation.previousWeek)
            SnapshotAccumulation(
                merged.associateBy { it.repoId },
                accumulation.result + (weekIndex to merged)
            )
        }.result
    }

    /**
     * Repos already seen come first, in their previous order, followed by new repos. The !! cannot
     * fail because every key comes from one of the two maps.
     */
    private fun mergeSnapshots(
        current: Map<String, ServiceSnapshot>,
        previous: Map<String, ServiceSnapshot>
    ): List<ServiceSnapshot> = (previous.keys + current.keys).map { repoId ->
        current[repoId] ?: previous[repoId]!!
    }
}
