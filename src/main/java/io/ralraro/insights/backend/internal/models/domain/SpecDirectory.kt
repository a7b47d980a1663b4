/*
 * Groups specs into a directory tree keyed by the folder part of each spec path, and attaches
 * per-spec test coverage, stub usage and operation totals to the nodes that directly hold specs.
 * buildTree first buckets spec ids by parent path, builds the root, then walks each path segment
 * by segment, creating empty intermediate nodes and a data-carrying node for the final segment.
 * Child lists are mutable and are changed in place during the build; updateChild swaps in a
 * rebuilt node so its parent points at the new object.
 */
package io.ralraro.insights.backend.internal.models.domain

import io.ralraro.insights.backend.internal.models.dtos.response.servicelisting.ApiCoverage
import io.ralraro.insights.backend.internal.models.dtos.response.servicelisting.StubUsage
import io.ralraro.insights.backend.internal.models.dtos.response.servicelisting.TotalOperations
import io.ralraro.insights.backend.internal.models.dtos.service.SpecSnapshot
import io.ralraro.insights.backend.obfuscated.SpecSummary

data class SpecDirectory(
    val directoryName: String,
    val childDirectories: MutableList<SpecDirectory> = mutableListOf(),
    val specIds: List<String> = emptyList(),
    val coverage: List<ApiCoverage> = emptyList(),
    val stubUsage: List<StubUsage> = emptyList(),
    val totalOps: List<TotalOperations> = emptyList()
) {
    /**
     * Replaces only the first child with a matching name; if none matches, nothing changes and
     * false is returned.
     */
    fun updateChild(name: String, child: SpecDirectory): Boolean {
        val index = childDirectories.indexOfFirst { it.directoryName == name }
        if (index != -1) {
            childDirectories[index] = child
            return true
        }
        return false
    }

    companion object {
        fun buildTree(
            summaries: List<SpecSummary>,
            snapshots: Map<String, SpecSnapshot>,
            operationCounts: Map<String, Int>
        ): SpecDirectory {
            // Example: specPath "/a/b/x.yaml" trims to "a/b/x.yaml" and maps to "a/b", while
            // "x.yaml" has no slash and maps to "root".
            val getPath = getSpecPath()
            val directoryMap = mutableMapOf<String, MutableList<String>>()

            // Ids sharing a parent path end up in one list, in input order.
            for (summary in summaries) {
                val path = getPath(summary)
                directoryMap.getOrPut(path) { mutableListOf() }.add(summary.specId)
            }

            // Specs with no folder become the root's own data; otherwise the root starts empty.
            val root = if ("root" in directoryMap) {
                createLeafDirectory("root", directoryMap["root"]!!, snapshots, operationCounts)
            } else {
                SpecDirectory("root")
            }

            // Iteration follows insertion order, so a deeper path such as "a/b" may arrive before
            // "a"; the merge branch below handles that case.
            for ((path, specIds) in directoryMap) {
                addPathToDirTree(root, path, specIds, snapshots, operationCounts)
            }

            return root
        }

        private fun getSpecPath(): (SpecSummary) -> String = { summary ->
            val relativePath = summary.specPath.trim('/')
            val lastSlashIndex = relativePath.lastIndexOf('/')
            if (lastSlashIndex == -1) "root"
            else relativePath.substring(0, lastSlashIndex)
        }

        private fun addPathToDirTree(
            parent: SpecDirectory,
            path: String,
            specIds: List<String>,
            snapshots: Map<String, SpecSnapshot>,
            operationCounts: Map<String, Int>
        ) {
            // Root specs were already placed on the root node, so they are skipped here.
            if (path == "root") return

            // Example: "a/b" splits into ["a", "b"]; only "b" receives specIds.
            val segments = path.trim('/').split("/")
            var currentDir = parent

            for (i in segments.indices) {
                val segment = segments[i]
                val isLastSegment = i == segments.size - 1

                val childDir = currentDir.childDirectories.find { it.directoryName == segment }
                if (childDir == null) {
                    val newDir = if (isLastSegment) {
                        createLeafDirectory(segment, specIds, snapshots, operationCounts)
                    } else {
                        SpecDirectory(segment)
                    }
                    currentDir.childDirectories.add(newDir)
                    currentDir = newDir
                } else {
                    // A node first created empty for a deeper path is rebuilt with its own specs
                    // here, keeping the children already attached to it.
                    currentDir = if (isLastSegment) {
                        // Merge with existing leaf if needed
                        val updatedLeaf = createLeafDirectory(segment, specIds, snapshots, operationCounts)
                        val mergedDir = updatedLeaf.copy(
                            childDirectories = childDir.childDirectories
                        )
                        // Without this swap the parent would still hold the old empty node and the
                        // rebuilt data would be lost.
                        currentDir.updateChild(mergedDir.directoryName, mergedDir)
                        mergedDir
                    } else {
                        childDir
                    }
                }
            }
        }

        private fun createLeafDirectory(
            name: String,
            specIds: List<String>,
            snapshots: Map<String, SpecSnapshot>,
            operationCounts: Map<String, Int>
        ): SpecDirectory {
            // Ids without a snapshot, or with zero tested operations, are left out of coverage.
            val coverage = specIds
                .mapNotNull { snapshots[it] }
                .filter { it.testedOperationsCount > 0 }
                .map { ApiCoverage(it.testedOperationsCount, it.specId) }
                .sortedBy { it.specId }

            // A spec is listed when it has any zero-count or used stubbed operations.
            val stubUsage = specIds
                .mapNotNull { snapshots[it] }
                .filter { it.zeroCountStubbedOperationsCount > 0 || it.usedStubbedOperationsCount > 0 }
                .map {
                    StubUsage(
                        it.zeroCountStubbedOperationsCount,
                        it.usedStubbedOperationsCount,
                        it.specId
                    )
                }
                .sortedBy { it.specId }

            // Every id appears here, even without a snapshot; a missing count becomes 0.
            val totalOps = specIds.map {
                TotalOperations(operationCounts[it] ?: 0, it)
            }.sortedBy { it.specId }

            // Each node gets its own new child list, so later additions do not leak between nodes.
            return SpecDirectory(name, mutableListOf(), specIds, coverage, stubUsage, totalOps)
        }
    }
}
