/*
 * Declares a flat row type that joins build, specification and operation columns, along with the
 * mapping that turns native SQL result columns into that row. A query that names
 * CentralRepoRowMapping gets one CentralRepoRow per result row. A build with several operations
 * therefore appears in several rows, each repeating the build and specification fields.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.ColumnResult
import jakarta.persistence.ConstructorResult
import jakarta.persistence.Entity
import jakarta.persistence.Id
import jakarta.persistence.SqlResultSetMapping
import java.time.LocalDateTime

/**
 * ConstructorResult passes the columns to the constructor in the order listed here, so this order
 * and these types must match the 16 parameters: id goes to centralRepoId and branch goes to
 * branch. The query must alias its columns to these exact names, so the table's branch_name column
 * has to be selected as branch.
 */
@Entity
@SqlResultSetMapping(
    name = "CentralRepoRowMapping",
    classes = [
        ConstructorResult(
            targetClass = CentralRepoRow::class,
            columns = [
                ColumnResult(name = "id", type = Long::class),

                ColumnResult(name = "org_id", type = String::class),
                ColumnResult(name = "repo_id", type = String::class),
                ColumnResult(name = "repo_name", type = String::class),
                ColumnResult(name = "repo_url", type = String::class),
                ColumnResult(name = "branch", type = String::class),
                ColumnResult(name = "build_ts", type = LocalDateTime::class),

                ColumnResult(name = "service_specification_id", type = Long::class),
                ColumnResult(name = "spec_id", type = String::class),
                ColumnResult(name = "spec_path", type = String::class),
                ColumnResult(name = "type", type = String::class),

                ColumnResult(name = "operation_id", type = Long::class),
                ColumnResult(name = "operation_key", type = String::class),
                ColumnResult(name = "path", type = String::class),
                ColumnResult(name = "method", type = String::class),
                ColumnResult(name = "response_code", type = Int::class)
            ]
        )
    ]
)
/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, while the mapping
 * calls the full constructor. A column that the mapping does not fill has no effect on these
 * defaults.
 */
data class CentralRepoRow(
    @Id
    val centralRepoId: Long = 0,
    val orgId: String = "",
    val repoId: String = "",
    val repoName: String = "",
    val repoUrl: String = "",
    val branch: String = "",
    val buildTs: LocalDateTime = LocalDateTime.now(),

    val serviceSpecificationId: Long = 0,
    val specId: String = "",
    val specPath: String = "",
    val type: String = "",

    val operationId: Long = 0,
    val operationKey: String = "",
    val path: String = "",
    val method: String = "",
    val responseCode: Int = 0,
)
