/*
 * Maps a central_repo row recording one build of a repository branch, with its specification
 * records loaded eagerly and every persistence operation cascaded to them.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.CascadeType
import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.FetchType
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.OneToMany
import jakarta.persistence.Table
import java.time.LocalDateTime

/**
 * Through mappedBy, the centralRepo field of each CentralRepoSpecification owns the foreign key,
 * so adding to specifications alone links no row; string fields default to empty and buildTs to
 * construction time.
 */
@Entity
@Table(name = "central_repo")
data class CentralRepo(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,
    @Column(name = "central_repo_build_id")
    var centralRepoBuildId: Long = 0,
    @Column(name = "org_id")
    var orgId: String = "",
    @Column(name = "repo_id")
    var repoId: String = "",
    @Column(name = "repo_name")
    var repoName: String = "",
    @Column(name = "repo_url")
    var repoUrl: String = "",
    @Column(name = "branch")
    var branch: String = "",
    @Column(name = "build_ts")
    var buildTs: LocalDateTime = LocalDateTime.now(),
    @OneToMany(
        cascade = [CascadeType.ALL],
        fetch = FetchType.EAGER,
        mappedBy = "centralRepo"
    )
    var specifications: Set<CentralRepoSpecification> = emptySet()
)
