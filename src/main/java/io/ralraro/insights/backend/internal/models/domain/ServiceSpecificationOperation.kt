/*
 * Maps a row of service_specification_operation to a JPA entity that records one path, method and
 * response code of a specification, with a count and an optional coverage status.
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

/**
 * The service_specification_id column owns the link to the parent specification, which loads
 * lazily. The id stays 0 until the database assigns it on insert.
 */
@Entity
@Table(name = "service_specification_operation")
class ServiceSpecificationOperation(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,

    @Column(name = "operation_key")
    var operationKey: String = "",

    @Column(name = "path")
    var path: String = "",

    @Column(name = "method")
    var method: String = "",

    @Column(name = "response_code")
    var responseCode: Int = 0,

    @Column(name = "count")
    var count: Int = 0,

    @Column(name = "coverage_status")
    var coverageStatus: String? = null,

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "service_specification_id")
    var specification: ServiceSpecification
)
