/*
 * Persists one service build as a row in the service table, with weekIndex kept only in memory and
 * starting at -1. Its specifications are loaded eagerly, and the cascade saves and deletes them
 * together with the service. buildSnapshot reduces those specifications to operation keys grouped
 * by mode: keys from PROVIDE specs, then keys from CONSUME specs split by whether their count is
 * positive or zero.
 */
package io.ralraro.insights.backend.internal.models.domain

import io.ralraro.insights.backend.internal.models.dtos.service.ServiceSnapshot
import io.ralraro.insights.backend.internal.models.enums.SpecMode

import jakarta.persistence.CascadeType
import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.FetchType
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.OneToMany
import jakarta.persistence.Table
import jakarta.persistence.Transient

import java.time.LocalDateTime

@Entity
@Table(name = "service")
data class Service(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,

    @Column(name = "service_build_id")
    var serviceBuildId: Long = 0,

    @Transient
    var weekIndex: Int = -1,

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

    @Column(name = "ralraro_config_path")
    var ralraroConfigPath: String = "",

    @Column(name = "build_ts")
    var buildTs: LocalDateTime = LocalDateTime.now(),

    @OneToMany(
        mappedBy = "service",
        cascade = [CascadeType.ALL],
        fetch = FetchType.EAGER
    )
    var specifications: Set<ServiceSpecification> = emptySet()
) {
    fun buildSnapshot(): ServiceSnapshot {
        // Duplicates are kept, so an operation key listed under two PROVIDE specs appears twice.
        val provides = specifications
            .filter { it.mode == SpecMode.PROVIDE }
            .flatMap { spec -> spec.operations }
            .map { op -> op.operationKey }

        // A CONSUME operation with count 3 lands here, and one with count 0 goes to
        // consumesUnused, so a negative count would appear in neither list.
        val consumesUsed = specifications
            .filter { it.mode == SpecMode.CONSUME }
            .flatMap { spec -> spec.operations }
            .filter { op -> op.count > 0 }
            .map { op -> op.operationKey }

        val consumesUnused = specifications
            .filter { it.mode == SpecMode.CONSUME }
            .flatMap { spec -> spec.operations }
            .filter { op -> op.count == 0 }
            .map { op -> op.operationKey }

        return ServiceSnapshot(repoId, provides, consumesUsed, consumesUnused)
    }
}
