/*
 * Lists recent builds for one organisation and repository and summarises each one's contract
 * coverage. The repository returns up to `limit` services, and each is mapped to a `BuildDetails`
 * with two percentages and a status string. Operations from PROVIDE specifications count as
 * covered when their coverage status equals the COVERED value. Operations from CONSUME
 * specifications count as exercised when their call count is above zero. Both percentages are
 * rounded to two decimals and then passed through a fixed rule table that picks success, partial
 * or failed.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.ServiceSpecification
import io.ralraro.insights.backend.internal.models.domain.ServiceSpecificationOperation
import io.ralraro.insights.backend.internal.models.dtos.response.BuildDetails
import io.ralraro.insights.backend.internal.models.dtos.response.BuildListResponse
import io.ralraro.insights.backend.internal.models.enums.CoverageStatus
import io.ralraro.insights.backend.internal.models.enums.SpecMode

import java.time.format.DateTimeFormatter
import java.util.Locale

import org.springframework.stereotype.Service

@Service
class BuildListService(
    private val serviceRepository: ServiceRepository
) {
    fun listBuilds(orgId: String, repoId: String, limit: Int = 50): BuildListResponse {
        val services = serviceRepository.findRecentServices(
            orgId = orgId,
            repoId = repoId,
            maxResults = limit
        )

        // Keeps the repository's order, and `total` is the size of this mapped list, so it never
        // exceeds what the repository returned.
        val builds = services.map { service -> toBuildDetails(service) }
        return BuildListResponse(builds = builds, total = builds.size)
    }

    private fun toBuildDetails(service: io.ralraro.insights.backend.internal.models.domain.Service): BuildDetails {
        val providedSpecs = service.specifications.filter { it.mode == SpecMode.PROVIDE }
        val providedOperationCount = providedSpecs.flatMap { it.operations }.size
        val coveredOperationCount = countOperations(providedSpecs) { it.isCovered() }

        val consumedSpecs = service.specifications.filter { it.mode == SpecMode.CONSUME }
        val consumedOperationCount = consumedSpecs.flatMap { it.operations }.size
        val exercisedOperationCount = countOperations(consumedSpecs) { it.isExercised() }

        val providedCoveragePct = calculatePercentage(providedOperationCount, coveredOperationCount)
        val consumedCoveragePct = calculatePercentage(consumedOperationCount, exercisedOperationCount)

        return BuildDetails(
            id = service.id,
            buildNumber = service.id.toString(),
            serviceName = service.repoName,
            status = deriveCoverageStatus(
                providedCoveragePct = providedCoveragePct,
                consumedCoveragePct = consumedCoveragePct,
                providedOperationCount = providedOperationCount
            ),
            timestamp = service.buildTs.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
            apiCoverage = providedCoveragePct,
            totalOperations = providedOperationCount,
            stubUsage = consumedCoveragePct
        )
    }

    private fun countOperations(
        specifications: List<ServiceSpecification>,
        predicate: (ServiceSpecificationOperation) -> Boolean
    ): Int {
        return specifications.flatMap { it.operations }.count(predicate)
    }

    private fun calculatePercentage(total: Int, matched: Int): Double {
        // A specification side with no operations gives 0.0 instead of dividing by zero.
        if (total == 0) return 0.0
        // The ratio is scaled to a percentage and rounded to two decimals by formatting and
        // parsing back; for example, 2 matched of 3 gives 66.666..., formatted as "66.67" and
        // parsed to 66.67.
        return String.format(Locale.ROOT, "%.2f", (matched.toDouble() / total) * 100).toDouble()
    }

    private fun deriveCoverageStatus(
        providedCoveragePct: Double,
        consumedCoveragePct: Double,
        providedOperationCount: Int
    ): String {
        // Branches are tried in order. Success needs both percentages and the provided count above
        // zero. Provided coverage alone gives partial. No provided operations is failed whatever
        // the consumer side shows. Past that point provided coverage is zero, so the status is
        // failed unless consumed coverage is above zero, which gives partial.
        return when {
            providedCoveragePct > 0 && consumedCoveragePct > 0 && providedOperationCount > 0 -> "success"
            providedCoveragePct > 0 && providedOperationCount > 0 -> "partial"
            providedOperationCount == 0 -> "failed"
            providedCoveragePct <= 0 && consumedCoveragePct <= 0 -> "failed"
            else -> "partial"
        }
    }

    private fun ServiceSpecificationOperation.isCovered(): Boolean {
        return coverageStatus == CoverageStatus.COVERED.value
    }

    private fun ServiceSpecificationOperation.isExercised(): Boolean {
        return count > 0
    }
}
