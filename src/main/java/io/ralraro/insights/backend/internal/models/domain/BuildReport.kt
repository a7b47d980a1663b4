/*
 * Holds one build's report payload as Jackson binds it, and checks it in validate. validate first
 * requires at least one of the three report lists. It then turns coverage and stub-usage records
 * into BuildReportSpec entries and keeps a message for each invalid one. All of those messages go
 * into a single MessageException.
 */
package io.ralraro.insights.backend.internal.models.domain

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import io.ralraro.insights.backend.obfuscated.MessageException

import java.time.ZonedDateTime

/**
 * Optional fields default to null, so JSON without them still binds; validate decides which
 * absences are errors.
 */
data class BuildReport @JsonCreator constructor(
    @param:JsonProperty("repo") val repo: String,
    @param:JsonProperty("repoId") val repoId: String,
    @param:JsonProperty("repoUrl") val repoUrl: String,
    @param:JsonProperty("branchName") val branchName: String,
    @param:JsonProperty("orgId") val orgId: String,
    @param:JsonProperty("createdAt") val createdAt: ZonedDateTime,
    @param:JsonProperty("ralraroConfigPath") val ralraroConfigPath: String? = null,
    @param:JsonProperty("ralraroCoverage") val ralraroCoverage: List<RalraroApiCoverageRecord>? = null,
    @param:JsonProperty("ralraroStubUsage") val ralraroStubUsage: List<RalraroStubUsageRecord>? = null,
    @param:JsonProperty("ralraroCentralRepoReport") val ralraroCentralRepoReport: List<RalraroCentralRepoRecord>? = null,
    @param:JsonProperty("ralraroTestData") val ralraroTestData: Map<String, Any>? = null,
    @param:JsonProperty("ralraroConfig") val ralraroConfig: Map<String, Any>? = null,
) {
    fun validate() {
        // Only all three being null fails; an empty list counts as present, so ralraroCoverage =
        // [] passes this check.
        if (ralraroCentralRepoReport == null && ralraroCoverage == null && ralraroStubUsage == null) {
            throw MessageException("Build report should contain at least one of these 3 properties set: ralraroCoverage, ralraroStubUsage, ralraroCentralRepoReport")
        }

        validateSpecRepoAndBranchIfProviderIsGit()
    }

    private fun validateSpecRepoAndBranchIfProviderIsGit() {
        val errors = mutableListOf<String>()

        // A null list adds no specs; the last argument only labels the error message.
        val coverageSpecs = ralraroCoverage?.map {
            BuildReportSpec(
                it.type,
                it.repository,
                it.branch,
                it.specification,
                "api coverage report"
            )
        } ?: emptyList()

        val stubUsageSpecs = ralraroStubUsage?.map {
            BuildReportSpec(
                it.type,
                it.repository,
                it.branch,
                it.specification,
                "stub usage report"
            )
        } ?: emptyList()

        // Central repo records are not checked here, only coverage and stub-usage records.
        val allSpecs = coverageSpecs + stubUsageSpecs

        for (spec in allSpecs) {
            if (spec.isInvalid()) {
                errors.add("The ${spec.reportType} for specification '${spec.specification}' has the following fields missing or null: ${spec.missingFields().joinToString(", ")}")
            }
        }

        // Errors are gathered first, so one exception reports every invalid spec, one per line,
        // instead of stopping at the first.
        if (errors.isNotEmpty()) {
            throw MessageException(errors.joinToString("\n"))
        }
    }
}
