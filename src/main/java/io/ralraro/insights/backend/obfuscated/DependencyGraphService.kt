/*
 * Builds a service dependency graph for an organization from the latest service builds that
 * ServiceRepository finds in a time range, optionally for one branch. Each service becomes a
 * ServiceNode whose specs map has one entry per spec type. Each entry lists the endpoints the
 * service provides and the endpoints it consumes. A consumed endpoint is matched to a providing
 * service by specId, path and method. Node ids and provider ids both come from
 * md5OfConcatenated(repoId, ralraroConfigPath), so a dependsOn entry carries the same serviceId
 * as the node that provides it.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.ServiceSpecification
import io.ralraro.insights.backend.internal.models.domain.ServiceSpecificationOperation
import io.ralraro.insights.backend.internal.models.dtos.response.servicegraph.Endpoint
import io.ralraro.insights.backend.internal.models.dtos.response.servicegraph.ServiceNode
import io.ralraro.insights.backend.internal.models.enums.SpecMode

import java.time.LocalDateTime

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
@Qualifier("ralraro.DependencyGraphService")
class DependencyGraphService(
    private val serviceRepository: ServiceRepository
) {

    /**
     * Generates the dependency graph for all services in the given organization for the provided time range.
     */
    @Transactional(readOnly = true)
    fun getDependencyGraph(orgId: String, startDateTime: LocalDateTime, endDateTime: LocalDateTime, branch: String?): List<ServiceNode> {
        // 1. Find service builds in the range
        val services = serviceRepository.findLatestServicesByRepo(orgId, startDateTime, endDateTime, branch)

        // 2. Build nodes
        val nodes = services.map { service ->
            val specMap = mutableMapOf<String, Any>()

            // Determine distinct specTypes available for this service (e.g., OpenAPI, Kafka, etc.)
            val allSpecTypes = service.specifications.map { it.specType }.distinct()

            // Prepare dependency lookup for consumer endpoints
            fun resolveProvider(consumerSpec: ServiceSpecification, operation: ServiceSpecificationOperation): Endpoint {
                // Find services providing a specification with the same specId and path+method
                val providerCandidates = services
                    .filter { s -> s.specifications.any { sp -> sp.mode == SpecMode.PROVIDE && sp.specId == consumerSpec.specId && sp.operations.any { op -> op.path == operation.path && op.method == operation.method } } }

                // When several services provide the endpoint, the one with the latest buildTs
                // wins. When none does, the id is built from two empty strings, so every
                // unresolved dependency shares that one id.
                val providerServiceId = providerCandidates.maxByOrNull { it.buildTs }?.let { md5OfConcatenated(it.repoId, it.ralraroConfigPath) } ?: md5OfConcatenated("", "")
                return Endpoint(consumerSpec.specId, operation.path, operation.method, providerServiceId)
            }

            // Only the spec types this service declares get an entry. A type with no PROVIDE specs
            // still appears, with an empty endpoints list.
            for (specType in allSpecTypes) {
                // The key is the lowercased specType. For example, a service whose "OpenAPI" spec
                // provides GET /orders ends up with specs["openapi"] = {endpoints: [that
                // endpoint], dependsOn: []}.
                val typeKey = specType.lowercase()

                // Provides
                val providersEndpoints = service.specifications
                    .filter { it.specType == specType && it.mode == SpecMode.PROVIDE }
                    .flatMap { spec ->
                        spec.operations.map { op ->
                            Endpoint(spec.specId, op.path, op.method, md5OfConcatenated(service.repoId,service.ralraroConfigPath))
                        }
                    }
                    .distinct()
                    .sortedWith(compareBy({ it.specId }, { it.path }, { it.method }))

                // Consumes
                val consumersEndpoints = service.specifications
                    .filter { it.specType == specType && it.mode == SpecMode.CONSUME }
                    .flatMap { spec ->
                        spec.operations.map { op -> resolveProvider(spec, op) }
                    }
                    .distinct()
                    .sortedWith(compareBy({ it.specId }, { it.path }, { it.method }))

                // Both lists are deduplicated and sorted by specId, then path, then method, so the
                // output does not depend on the order in which the repository returns
                // specifications.
                specMap[typeKey] = mapOf(
                    "endpoints" to providersEndpoints,
                    "dependsOn" to consumersEndpoints
                )
            }

            // Ensure kafka key exists even if no kafka specs
            if("kafka" !in specMap){
                // This default entry uses a "channels" key instead of the endpoints and dependsOn
                // keys of the entries built above.
                specMap["kafka"] = mapOf(
                    "channels" to listOf<Any?>()
                )
            }

            ServiceNode(
                name = service.repoName,
                serviceId = md5OfConcatenated(service.repoId, service.ralraroConfigPath),
                repoId = service.repoId,
                ralraroConfigPath = service.ralraroConfigPath,
                serviceTypes = specMap as Map<String, Map<String, List<Endpoint>>>
            )
        }

        // Sorting by serviceId keeps the order of nodes stable from one call to the next.
        return nodes.sortedWith(ServiceNodeComparator())
    }
}
