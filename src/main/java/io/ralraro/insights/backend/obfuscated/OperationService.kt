/*
 * Builds the operation listing for an organization: for each latest central repo in the date range
 * and branch filter, it flattens every specification's operations and counts which services
 * provide and consume each one. Both repository reads happen once up front inside a read-only
 * transaction, and every operation is matched against that same service list. Providers and
 * consumers share summarizeUsage and differ only in mode and in whether zero-count entries are
 * kept. Service URLs and operations are sorted so the output order is stable.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.CentralRepoSpecificationOperation
import io.ralraro.insights.backend.internal.models.dtos.response.operations.CentralRepoOperationList
import io.ralraro.insights.backend.internal.models.dtos.response.operations.Operation
import io.ralraro.insights.backend.internal.models.dtos.response.operations.ServiceInfo
import io.ralraro.insights.backend.internal.models.enums.SpecMode
import java.time.LocalDateTime
import java.time.ZoneId
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
@Qualifier("ralraro.OperationService")
class OperationService(
    private val centralRepoRepository: CentralRepoRepository,
    private val serviceRepository: ServiceRepository,
) {

    @Transactional(readOnly = true)
    fun listOperations(
        orgId: String,
        startDate: LocalDateTime,
        endDate: LocalDateTime,
        branches: String?
    ): List<CentralRepoOperationList> {
        // Repos and services are fetched with the same org, date and branch filters, so the counts
        // only reflect services from that same window.
        val latestRepos = centralRepoRepository.findLatestRepos(orgId, startDate, endDate, branches)
        val latestServices = serviceRepository.findLatestServicesByRepo(orgId, startDate, endDate, branches)
        return latestRepos.map { repo ->
            val operations = repo.specifications.flatMap { spec ->
                spec.operations.map { operation ->
                    val (providerServiceCount, providerServices) = summarizeProviders(latestServices, spec.specId, operation)
                    val (consumerServiceCount, consumerServices) = summarizeConsumers(latestServices, spec.specId, operation)

                    Operation(
                        specification = spec.specPath,
                        path = operation.path,
                        method = operation.method,
                        responseCode = operation.responseCode,
                        testCount = providerServiceCount,
                        testRepoUrl = providerServices.map { it.repoUrl }.sorted(),
                        stubCount = consumerServiceCount,
                        stubRepoUrl = consumerServices.map { it.repoUrl }.sorted()
                    )
                }
            }

            // buildDefinitionId and serviceType are fixed values here, and buildTs is placed in the
            // UTC zone to form createdAt.
            CentralRepoOperationList(
                repoId = repo.repoId,
                repo = repo.repoName,
                repoUrl = repo.repoUrl,
                branch = repo.branch,
                buildDefinitionId = "1",
                createdAt = repo.buildTs.atZone(ZoneId.of("UTC")),
                serviceType = "HTTP",
                operations = operations.sortedWith(
                    compareBy<Operation>(
                        { it.specification },
                        { it.path },
                        { it.method },
                        { it.responseCode }
                    )
                )
            )
        }
    }

    private fun summarizeProviders(
        latestServices: List<io.ralraro.insights.backend.internal.models.domain.Service>,
        specId: String,
        operation: CentralRepoSpecificationOperation
    ): Pair<Int, List<ServiceInfo>> {
        return summarizeUsage(latestServices, specId, operation, SpecMode.PROVIDE)
    }

    private fun summarizeConsumers(
        latestServices: List<io.ralraro.insights.backend.internal.models.domain.Service>,
        specId: String,
        operation: CentralRepoSpecificationOperation
    ): Pair<Int, List<ServiceInfo>> {
        // Consumers drop entries whose count is not above zero, so a service that declares
        // consumption but has no recorded use of the operation is left out; providers keep such
        // entries.
        return summarizeUsage(latestServices, specId, operation, SpecMode.CONSUME, excludeZeroCounts = true)
    }

    // Returns the total count of matching operations and the per-repo breakdown
    private fun summarizeUsage(
        latestServices: List<io.ralraro.insights.backend.internal.models.domain.Service>,
        specId: String,
        operation: CentralRepoSpecificationOperation,
        mode: SpecMode,
        excludeZeroCounts: Boolean = false
    ): Pair<Int, List<ServiceInfo>> {
        // Each service contributes at most one ServiceMatch. Its specifications with the given
        // specId and mode are flattened and kept where operationKey equals the operation's key,
        // and their counts are summed. Services with nothing left map to null and are dropped.
        val matches = latestServices.mapNotNull { service ->
            val serviceOperations = service.specifications
                .asSequence()
                .filter { it.specId == specId && it.mode == mode }
                .flatMap { specification ->
                    specification.operations.asSequence()
                }
                .filter { it.operationKey == operation.operationKey }
                .filter { !excludeZeroCounts || it.count > 0 }
                .toList()

            if (serviceOperations.isEmpty()) {
                null
            } else {
                ServiceMatch(
                    repoId = service.repoId,
                    repoUrl = service.repoUrl,
                    operationCount = serviceOperations.sumOf { it.count }
                )
            }
        }

        // Several services can share a repoId, so matches are merged per repo; first() cannot fail
        // because groupBy never makes an empty group. Example with PROVIDE: repo A services with
        // counts 2 and 3 and repo B with 0 give A=5 and B=0, total 5. With CONSUME, B's zero entry
        // is filtered out and B does not appear.
        val serviceInfos = matches
            .groupBy { it.repoId }
            .map { (_, serviceMatches) ->
                ServiceInfo(
                    repoId = serviceMatches.first().repoId,
                    repoUrl = serviceMatches.first().repoUrl,
                    count = serviceMatches.sumOf { it.operationCount }
                )
            }
        // The total equals the sum of the per-repo counts, since both add up the same matches.
        return matches.sumOf { it.operationCount } to serviceInfos
    }

}
