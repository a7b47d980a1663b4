/*
 * Read-only build endpoints that pass query and path parameters straight through, to
 * BuildListService for a repository's build list and to BuildTestDataService for one build's test
 * data, both scoped by orgId.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.response.BuildListResponse
import io.ralraro.insights.backend.internal.models.dtos.response.BuildTestDataResponse

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api")
@Qualifier("ralraro.BuildDetailsController")
class BuildController(
    private val buildListService: BuildListService,
    private val buildTestDataService: BuildTestDataService
) {
    /**
     * repoId and orgId are required, so Spring rejects a request that lacks either. limit falls
     * back to 50 when absent and is passed to listBuilds without any range check here.
     */
    @GetMapping("/builds")
    fun getBuilds(
        @RequestParam(name = "repoId") repoId: String,
        @RequestParam(name = "orgId") orgId: String,
        @RequestParam(name = "limit", defaultValue = "50") limit: Int
    ): ResponseEntity<BuildListResponse> {
        val buildList = buildListService.listBuilds(orgId, repoId, limit)
        return ResponseEntity.ok(buildList)
    }

    /**
     * serviceId must parse as a Long, otherwise Spring fails the binding before this method runs.
     */
    @GetMapping("/builds/{serviceId}")
    fun getBuildTestData(
        @PathVariable(name = "serviceId") serviceId: Long,
        @RequestParam(name = "orgId") orgId: String
    ): ResponseEntity<BuildTestDataResponse> {
        val buildTestData = buildTestDataService.getBuildTestData(serviceId, orgId)
        return ResponseEntity.ok(buildTestData)
    }
}
