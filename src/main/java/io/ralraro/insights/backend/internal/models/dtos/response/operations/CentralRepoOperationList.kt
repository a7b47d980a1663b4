/*
 * Pairs a list of operations with the repository, branch, build definition, service type and zoned
 * creation time they belong to.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.operations

import java.time.ZonedDateTime

data class CentralRepoOperationList(
    val repoId: String,
    val repo: String,
    val repoUrl: String,
    val branch: String,
    val buildDefinitionId: String,
    val createdAt: ZonedDateTime,
    val serviceType: String,
    val operations: List<Operation>
)
