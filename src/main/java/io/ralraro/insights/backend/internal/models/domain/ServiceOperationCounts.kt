/*
 * Maps rows of a native SQL query, by their id, tested_operations_count and
 * stubbed_operations_count columns, into ServiceOperationCounts objects carrying each row's
 * counts.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.ColumnResult
import jakarta.persistence.ConstructorResult
import jakarta.persistence.Entity
import jakarta.persistence.Id
import jakarta.persistence.SqlResultSetMapping

/**
 * A native query selects this mapping by the name ServiceOperationCountsMapping, and its column
 * aliases must match these three names.
 */
@Entity
@SqlResultSetMapping(
    name = "ServiceOperationCountsMapping",
    classes = [
        ConstructorResult(
            targetClass = ServiceOperationCounts::class,
            columns = [
                ColumnResult(name = "id", type = Long::class),
                ColumnResult(name = "tested_operations_count", type = Int::class),
                ColumnResult(name = "stubbed_operations_count", type = Int::class)
            ]
        )
    ]
)
/**
 * ConstructorResult passes the columns in the order they are listed, so the parameters must stay
 * in the order id, tested, stubbed. Because id is private, only the two counts can be read.
 */
class ServiceOperationCounts(
    @Id
    private var id : Long = 0,
    val testedOperationsCount: Int,
    val stubbedOperationsCount: Int,
)
