/*
 * Lists contract operations for an organization over a date range and branch filter, delegating
 * the work to OperationService.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.request.OrgDataRequest
import io.ralraro.insights.backend.internal.models.dtos.response.operations.CentralRepoOperationList

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@Qualifier("ralraro.Operations")
class OperationsController(
    private val operationService: OperationService
) {
    @GetMapping("/api/contracts/operations")
    fun getOperations(request: OrgDataRequest): ResponseEntity<List<CentralRepoOperationList>> {
        val operations = operationService.listOperations(
            orgId = request.orgId,
            startDate = request.startDate.toUtcLocalDateTime(),
            endDate = request.endDate.toUtcLocalDateTime(),
            branches = request.branch
        )
        return ResponseEntity.ok(operations)
    }
}
