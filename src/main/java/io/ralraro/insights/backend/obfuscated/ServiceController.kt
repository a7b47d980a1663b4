/*
 * Exposes two GET endpoints that describe an organization's services for a date range: a
 * dependency graph and a flat listing. Both bind OrgDataRequest from request parameters and
 * convert its dates with toUtcLocalDateTime. Each forwards org, range and branch to its own
 * injected service and returns the list in 200 OK.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.request.OrgDataRequest
import io.ralraro.insights.backend.internal.models.dtos.response.servicegraph.ServiceNode
import io.ralraro.insights.backend.internal.models.dtos.response.servicelisting.ServiceListing
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@Qualifier("ralraro.Services")
class ServiceController(private val serviceGraphService: DependencyGraphService, private val serviceListingService: ServiceListingService) {

    /**
     * Returns graph nodes as the dependency service builds them; an empty list still yields 200.
     */
    @GetMapping(value = ["/api/contracts/serviceGraph"])
    fun getServiceGraph(request: OrgDataRequest): ResponseEntity<List<ServiceNode>> {
        return ResponseEntity.ok(serviceGraphService.getDependencyGraph(
            orgId = request.orgId,
            startDateTime = request.startDate.toUtcLocalDateTime(),
            endDateTime = request.endDate.toUtcLocalDateTime(),
            branch = request.branch
        ))
    }

    /**
     * Same request shape as the graph endpoint, delegated to the listing service instead.
     */
    @GetMapping(value = ["/api/contracts/serviceListing"])
    fun getServiceListing(request: OrgDataRequest): ResponseEntity<List<ServiceListing>> {
        return ResponseEntity.ok(
            serviceListingService.listServices(
                orgId = request.orgId,
                startDateTime = request.startDate.toUtcLocalDateTime(),
                endDateTime = request.endDate.toUtcLocalDateTime(),
                branch = request.branch
            )
        )
    }
}
