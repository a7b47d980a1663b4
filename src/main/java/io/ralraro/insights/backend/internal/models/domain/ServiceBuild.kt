/*
 * Persists one build of a repository branch in the service_build table, with its organisation and
 * repository identifiers, the branch, two optional report payloads held as text, and a build
 * timestamp.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.Table
import java.time.LocalDateTime

/**
 * The id of 0 is replaced by the database through its identity column on insert, and buildTs
 * defaults to the local time, without a zone offset, at which the object is constructed.
 */
@Entity
@Table(name = "service_build")
class ServiceBuild(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY) var id: Long = 0,
    @Column(name = "org_id") var orgId: String = "",
    @Column(name = "repo_id") var repoId: String = "",
    @Column(name = "repo_url") var repoUrl: String = "",
    @Column(name = "repo_name") var repoName: String = "",
    @Column(name = "branch_name") var branchName: String = "",
    @Column(name = "api_coverage_report_data") var apiCoverageReportData: String? = null,
    @Column(name = "stub_usage_report_data") var stubUsageReportData: String? = null,
    @Column(name = "build_ts") var buildTs: LocalDateTime = LocalDateTime.now()
)
