/*
 * Maps a row of service_specification to a JPA entity holding where a specification is found, its
 * mode and the service that owns it. The operations set is the inverse side of
 * ServiceSpecificationOperation.specification, so the foreign key on that side owns the link.
 */
package io.ralraro.insights.backend.internal.models.domain

import io.ralraro.insights.backend.internal.models.enums.SpecMode
import io.ralraro.insights.backend.obfuscated.SpecModeConverter
import jakarta.persistence.CascadeType
import jakarta.persistence.Column
import jakarta.persistence.Convert
import jakarta.persistence.Entity
import jakarta.persistence.FetchType
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.OneToMany
import jakarta.persistence.Table

/**
 * All persistence actions cascade to the eagerly loaded operations, so saving or removing a
 * specification does the same to its operations. The owning service loads lazily.
 */
@Entity
@Table(name = "service_specification")
class ServiceSpecification(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,

    @Column(name = "spec_id")
    var specId: String = "",

    @Column(name = "spec_repo_url")
    var specRepoUrl: String? = null,

    @Column(name = "spec_branch")
    var specBranch: String? = null,

    @Column(name = "spec_path")
    var specPath: String = "",

    @Column(name = "spec_type")
    var specType: String = "",

    @Column(name = "mode")
    @Convert(converter = SpecModeConverter::class)
    var mode: SpecMode,

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "service_id")
    var service: Service,

    @OneToMany(
        mappedBy = "specification",
        cascade = [CascadeType.ALL],
        fetch = FetchType.EAGER
    )
    var operations: Set<ServiceSpecificationOperation> = emptySet()
)
