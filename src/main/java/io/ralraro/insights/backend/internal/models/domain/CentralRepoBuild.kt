/*
 * Maps one row of the central_repo_build table to a mutable JPA entity that holds a repository
 * build's organisation, repository, branch, report text and build time.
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
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor for
 * JPA; id stays 0 until the database fills it from its identity column, and buildTs defaults to
 * the local clock at construction.
 */
@Entity
@Table(name = "central_repo_build")
class CentralRepoBuild(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,
    @Column(name = "org_id")
    var orgId: String = "",
    @Column(name = "repo_id")
    var repoId: String = "",
    @Column(name = "repo_name")
    var repoName: String = "",
    @Column(name = "repo_url")
    var repoUrl: String = "",
    @Column(name = "branch_name")
    var branchName: String = "",
    @Column(name = "report_data")
    var reportData: String = "",
    @Column(name = "build_ts")
    var buildTs: LocalDateTime = LocalDateTime.now()
)
