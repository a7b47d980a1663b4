/*
 * Maps one row of central_repo_specification_operation, keyed by path, method and responseCode, to
 * its owning specification. The specification's operations set is the mappedBy side, so this
 * required specification field alone sets the central_repo_specification_id foreign key. Unset
 * strings default to empty and responseCode defaults to 0.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.FetchType
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.Table

@Entity
@Table(name = "central_repo_specification_operation")
class CentralRepoSpecificationOperation(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0L,
    @Column(name = "operation_key")
    var operationKey: String = "",
    @Column(name = "path")
    var path: String = "",
    @Column(name = "method")
    var method: String = "",
    @Column(name = "response_code")
    var responseCode: Int = 0,
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "central_repo_specification_id")
    var specification: CentralRepoSpecification
)
