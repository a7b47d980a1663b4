/*
 * Maps each row of a native SQL query onto an immutable ServiceRow through its constructor, so one
 * object holds a service's repository, specification, operation and weekly coverage data. Because
 * every parameter has a default, Kotlin also generates the no-argument constructor that JPA
 * requires of an entity.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.ColumnResult
import jakarta.persistence.ConstructorResult
import jakarta.persistence.Entity
import jakarta.persistence.Id
import jakarta.persistence.SqlResultSetMapping

/**
 * A native query names this mapping as "ServiceRowMapping". ConstructorResult passes the columns
 * to the constructor by position, so the order and types of the 22 columns must match the 22
 * parameters. For example, the column "id" fills serviceId, and "count" fills the 21st parameter.
 */
@Entity
@SqlResultSetMapping(
    name = "ServiceRowMapping",
    classes = [
        ConstructorResult(
            targetClass = ServiceRow::class,
            columns = [
                ColumnResult(name = "id", type = Long::class),
                ColumnResult(name = "week_index", type = Int::class),
                ColumnResult(name = "org_id", type = String::class),
                ColumnResult(name = "repo_id", type = String::class),
                ColumnResult(name = "repo_name", type = String::class),
                ColumnResult(name = "repo_url", type = String::class),
                ColumnResult(name = "branch", type = String::class),
                ColumnResult(name = "ralraro_config_path", type = String::class),
                ColumnResult(name = "service_specification_id", type = Long::class),
                ColumnResult(name = "spec_id", type = String::class),
                ColumnResult(name = "spec_repo_url", type = String::class),
                ColumnResult(name = "spec_branch", type = String::class),
                ColumnResult(name = "spec_path", type = String::class),
                ColumnResult(name = "spec_type", type = String::class),
                ColumnResult(name = "mode", type = String::class),
                ColumnResult(name = "operation_id", type = Long::class),
                ColumnResult(name = "operation_key", type = String::class),
                ColumnResult(name = "path", type = String::class),
                ColumnResult(name = "method", type = String::class),
                ColumnResult(name = "response_code", type = Int::class),
                ColumnResult(name = "count", type = Int::class),
                ColumnResult(name = "coverage_status", type = String::class)
            ]
        )
    ]
)
/**
 * A SQL NULL is accepted only by specRepoUrl, specBranch and coverageStatus. Every other parameter
 * is non-nullable, so Kotlin's parameter null checks reject a NULL in those columns during
 * construction. The defaults, such as -1 for weekIndex, apply only when no value is passed, and
 * the mapping always passes all 22 values.
 */
data class ServiceRow(
    @Id val serviceId: Long = 0,
    val weekIndex: Int = -1,
    val orgId: String = "",
    val repoId: String = "",
    val repoName: String = "",
    val repoUrl: String = "",
    val branch: String = "",
    val ralraroConfigPath: String = "",
    val serviceSpecificationId : Long = 0,
    val specId: String = "",
    val specRepoUrl: String? = "",
    val specBranch: String? = "",
    val specPath: String = "",
    val specType: String = "",
    val mode: String = "",
    val operationId: Long = 0,
    val operationKey: String = "",
    val path: String = "",
    val method: String = "",
    val responseCode: Int = 0,
    val count: Int = 0,
    val coverageStatus: String? = null
)
