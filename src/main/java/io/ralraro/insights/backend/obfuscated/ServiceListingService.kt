/*
 * Builds a service listing for an organization over a time window and optional branch. Each latest
 * central repo becomes a directory tree of its specs, sorted by path. The tree carries per-spec
 * tested counts, built from the services found in the same window, and operation counts taken from
 * the repo itself.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.SpecDirectory
import io.ralraro.insights.backend.internal.models.dtos.response.servicelisting.ServiceListing
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import java.time.LocalDateTime

@Service
@Qualifier("ralraro.ServiceListingService")
class ServiceListingService(
    private val centralRepos: CentralRepoRepository,
    private val serviceRepository: ServiceRepository,
) {
    @Transactional(readOnly = true)
    fun listServices(orgId: String, startDateTime: LocalDateTime, endDateTime: LocalDateTime, branch: String?): List<ServiceListing> {
        val latestCentralRepos = centralRepos.findLatestRepos(orgId, startDateTime, endDateTime, branch)
        val services = serviceRepository.findLatestServicesByRepo(orgId, startDateTime, endDateTime, branch)
        val specTestedCounts = SpecSnapshotBuilder(services).buildSnapshots()
        return latestCentralRepos.map { repo ->
            val specOpsCounts = repo.specifications.associate { it.specId to it.operations.size }
            val sortedSpecs = repo.specifications
                .map { SpecSummary(it.specId, it.specPath) }
                .sortedWith(SpecPathComparator())
            val tree = SpecDirectory.buildTree(sortedSpecs, specTestedCounts, specOpsCounts)
            ServiceListing(
                repoUrl = repo.repoUrl,
                dir = tree,
            )
        }
    }

    /**
     * Only paths are compared, so two specs with the same path and different ids compare as equal.
     */
    class SpecPathComparator : Comparator<SpecSummary> {
        override fun compare(o1: SpecSummary, o2: SpecSummary): Int {
            return compareValues(o1.specPath, o2.specPath)
        }
    }
}
