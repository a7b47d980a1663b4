/*
 * Maps one row of central_repo_specification to the central repository that owns it and to its
 * operation rows. The centralRepo link is lazy, so it is fetched only when read. The operations
 * set is loaded with every specification, and CascadeType.ALL applies persist, merge and remove on
 * a specification to each operation in the set.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.CascadeType
import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.FetchType
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.OneToMany
import jakarta.persistence.Table

@Entity
@Table(name = "central_repo_specification")
class CentralRepoSpecification(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0L,
    @Column(name = "spec_id")
    var specId: String = "",
    @Column(name = "spec_path")
    var specPath: String = "",
    @Column(name = "type")
    var type: String = "",
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "central_repo_id")
    var centralRepo: CentralRepo,
    @OneToMany(mappedBy = "specification", cascade = [CascadeType.ALL], fetch = FetchType.EAGER)
    var operations: Set<CentralRepoSpecificationOperation> = emptySet()
)
