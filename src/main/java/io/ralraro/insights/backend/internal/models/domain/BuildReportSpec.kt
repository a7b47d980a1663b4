/*
 * Holds a build report's specification source and checks that a git source names its repository
 * and branch.
 */
package io.ralraro.insights.backend.internal.models.domain

data class BuildReportSpec(
    val type: String,
    val repository: String?,
    val branch: String?,
    val specification: String,
    val reportType: String
) {
    // A git-based spec needs both a repository and a branch
    fun isInvalid(): Boolean = type == "git" && (repository == null || branch == null)

    /**
     * Checks for nulls whatever the type; both null yields [repository, branch].
     */
    fun missingFields(): List<String> = buildList {
        if (repository == null) add("repository")
        if (branch == null) add("branch")
    }
}
