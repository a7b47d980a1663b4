/*
 * Reads and writes service build records and turns flat joined rows into Service objects. Three
 * finders pick the latest build per repo, the latest per repo per week, or the latest per repo
 * before a date. Each runs a native query that ranks builds with ROW_NUMBER, keeps rank 1 and
 * joins specifications and operations. The ordered ServiceRow list then goes to buildServices,
 * which regroups the rows into services, specifications and operations. Two count queries return
 * distinct tested and stubbed operation keys for a window: one uses only the latest build per
 * repo, the other every build.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.Service
import io.ralraro.insights.backend.internal.models.domain.ServiceOperationCounts
import io.ralraro.insights.backend.internal.models.domain.ServiceRow
import io.ralraro.insights.backend.internal.models.domain.ServiceSpecification
import io.ralraro.insights.backend.internal.models.domain.ServiceSpecificationOperation
import io.ralraro.insights.backend.internal.models.enums.CoverageStatus
import io.ralraro.insights.backend.internal.models.enums.SpecMode

import jakarta.persistence.EntityManager
import jakarta.persistence.PersistenceContext

import java.time.LocalDateTime

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Repository

@Repository
@Qualifier("ralraro.ServiceRepository")
class ServiceRepository(@PersistenceContext private val entityManager: EntityManager) {

    /**
     * Keeps only the newest build per repository between startDate and endDate, both ends
     * inclusive because the query uses BETWEEN. coveredOnly is passed on to buildServices.
     */
    fun findLatestServicesByRepo(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String? = null, coveredOnly: Boolean = true): List<Service> =
        buildServices(queryRowsByRepo(orgId, startDate, endDate, branch), coveredOnly)

    /**
     * Keeps the newest build per repository in each seven-day bucket counted from startDate, so
     * one repository can yield several Service objects, each with its own weekIndex.
     */
    fun findWeeklyServices(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String? = null, coveredOnly: Boolean = true): List<Service> =
        buildServices(queryRowsByWeek(orgId, startDate, endDate, branch), coveredOnly)

    /**
     * Unlike the windowed finders, the cutoff is strict (build_ts < asOf) and there is no lower
     * bound. week_index is fixed at -1 because no weekly bucketing applies.
     */
    fun findLatestServicesAsOf(orgId: String, asOf: LocalDateTime, branch: String? = null, coveredOnly: Boolean = true): List<Service> {
        val sql = """
           WITH latest_services AS (
                SELECT s.*,
                       ROW_NUMBER() OVER (PARTITION BY s.repo_id ORDER BY s.build_ts DESC) AS rn
                FROM service s
                WHERE s.org_id = :orgId
                   ${branchFilterForService(branch)}
                  AND s.build_ts < :givenDate
            )
            SELECT 
                ls.id,
                ls.org_id,
                -1 as week_index,
                ls.repo_id,
                ls.repo_name,
                ls.repo_url,
                ls.branch,
                ls.ralraro_config_path,
                sc.id as service_specification_id,
                sc.spec_id,
                sc.spec_repo_url,
                sc.spec_branch,
                sc.spec_path,
                sc.spec_type,
                sc.mode,
                sco.id as operation_id,
                sco.operation_key,
                sco.path,
                sco.method,
                sco.response_code,
                sco.count,
                sco.coverage_status
            FROM latest_services ls
                INNER JOIN service_specification sc ON sc.service_id = ls.id ${branchFilterForServiceSpecification(branch)}
                INNER JOIN service_specification_operation sco ON sco.service_specification_id = sc.id
            WHERE ls.rn = 1
            ORDER BY ls.id, sc.spec_id, sco.path, sco.method, sco.response_code;
        """

        // The named result-set mapping turns each joined row into a ServiceRow. This query has no
        // startDate, so only orgId and givenDate are bound.
        val query = entityManager.createNativeQuery(sql, "ServiceRowMapping")
            .setParameter("orgId", orgId)
            .setParameter("givenDate", asOf)
        // :branch is bound only for a non-null branch, the same value handed to the branch filter
        // helpers spliced into the SQL.
        if (branch != null) query.setParameter("branch", branch)
        return buildServices(query.resultList as List<ServiceRow>, coveredOnly)
    }

    /**
     * Counts distinct operation_key values across the latest build per repository in the window. A
     * key counts as tested if it appears under a provide-mode specification. It counts as stubbed
     * only if it appears under a consume-mode specification with count above zero. A key present
     * in both modes adds to both totals. An aggregate without GROUP BY returns exactly one row,
     * with zeros when nothing matches, so singleResult is safe to read, and the constant 0 as id
     * feeds the result mapping.
     */
    fun getOperationCountsByBranch(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String? = null): ServiceOperationCounts {
        val sql = """
            WITH latest_services AS (
                SELECT s.*,
                       ROW_NUMBER() OVER (PARTITION BY s.repo_id ORDER BY s.build_ts DESC) AS rn
                FROM service s
                WHERE s.org_id = :orgId
                  ${branchFilterForService(branch)}
                  AND s.build_ts BETWEEN :startDate AND :endDate
            )
            SELECT
                0 as id,
                COUNT(DISTINCT CASE WHEN sc.mode = :provideMode THEN sco.operation_key END) AS tested_operations_count,
                COUNT(DISTINCT CASE WHEN sc.mode = :consumeMode AND sco.count > 0 THEN sco.operation_key END) AS stubbed_operations_count
            FROM latest_services ls
                     INNER JOIN service_specification sc ON sc.service_id = ls.id ${branchFilterForServiceSpecification(branch)}
                     INNER JOIN service_specification_operation sco ON sco.service_specification_id = sc.id
            WHERE ls.rn = 1;
        """

        val query = entityManager.createNativeQuery(sql, "ServiceOperationCountsMapping")
            .setParameter("orgId", orgId)
            .setParameter("startDate", startDate)
            .setParameter("endDate", endDate)
            .setParameter("provideMode", SpecMode.PROVIDE.value)
            .setParameter("consumeMode", SpecMode.CONSUME.value)
        if (branch != null) query.setParameter("branch", branch)
        return query.singleResult as ServiceOperationCounts
    }

    /**
     * Gives the same two counts over every build in the window rather than the newest per
     * repository, and without any branch filter. A key seen in several builds or repositories is
     * still counted once.
     */
    fun getOperationCounts(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime): ServiceOperationCounts =
        entityManager.createNativeQuery("""
            SELECT
                0 as id,
                COUNT(DISTINCT CASE WHEN sc.mode = :provideMode THEN sco.operation_key END) AS tested_operations_count,
                COUNT(DISTINCT CASE WHEN sc.mode = :consumeMode AND sco.count > 0 THEN sco.operation_key END) AS stubbed_operations_count
            FROM service s
                     INNER JOIN service_specification sc ON sc.service_id = s.id
                     INNER JOIN service_specification_operation sco ON sco.service_specification_id = sc.id
            WHERE s.org_id = :orgId
                  AND s.build_ts BETWEEN :startDate AND :endDate;
        """, "ServiceOperationCountsMapping")
            .setParameter("orgId", orgId)
            .setParameter("startDate", startDate)
            .setParameter("endDate", endDate)
            .setParameter("provideMode", SpecMode.PROVIDE.value)
            .setParameter("consumeMode", SpecMode.CONSUME.value)
            .singleResult as ServiceOperationCounts

    /**
     * flush writes the pending insert now, so database constraint errors surface in this call
     * rather than at commit.
     */
    fun saveService(service: Service): Long {
        entityManager.persist(service)
        entityManager.flush()
        return service.id
    }

    /**
     * Returns null when no row has this id.
     */
    fun findServiceById(id: Long): Service? =
        entityManager.find(Service::class.java, id)

    // ---- Query helpers ----

    private fun queryRowsByRepo(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String? = null): List<ServiceRow> {
        // Ranks builds per repo_id only, so each repository contributes its single newest build in
        // the window.
        return queryServiceRows(orgId, startDate, endDate, "PARTITION BY s.repo_id", "ls.id, sc.spec_id, sco.path, sco.method, sco.response_code", branch)
    }

    private fun queryRowsByWeek(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String? = null): List<ServiceRow> {
        return queryServiceRows(
            orgId, startDate, endDate,
            partitionBy = "PARTITION BY s.week_index, s.repo_id",
            orderBy = "ls.week_index, ls.id, sc.spec_id, sco.path, sco.method, sco.response_code",
            branch = branch
        )
    }

    /**
     * Shared body of the windowed finders. partitionBy and orderBy are spliced into the SQL as
     * text, so callers pass fixed fragments that refer to the s and ls aliases and the computed
     * week_index.
     */
    private fun queryServiceRows(
        orgId: String, startDate: LocalDateTime, endDate: LocalDateTime,
        partitionBy: String, orderBy: String, branch: String? = null
    ): List<ServiceRow> {
        // week_index is the number of whole weeks (604800 seconds) between startDate and build_ts.
        // For example, a build 10 days after startDate gives 864000 / 604800 = 1.43, floored to 1.
        // It is computed in the inner subquery so the window function can partition by it. The
        // inner joins drop builds that have no specification or no operation.
        val sql = """
        WITH latest_services AS (
            SELECT 
                s.*,
                ROW_NUMBER() OVER ($partitionBy ORDER BY s.build_ts DESC) AS rn
            FROM
                ( SELECT s.*,
                       FLOOR((UNIX_TIMESTAMP(s.build_ts) - UNIX_TIMESTAMP(:startDate)) / 604800) as week_index
                FROM service s
                WHERE s.org_id = :orgId
                  ${branchFilterForService(branch)}
                  AND s.build_ts BETWEEN :startDate AND :endDate
                ) as s
        )
        SELECT 
            ls.id,
            ls.org_id,
            ls.week_index,
            ls.repo_id,
            ls.repo_name,
            ls.repo_url,
            ls.branch,
            ls.ralraro_config_path,
            sc.id as service_specification_id,
            sc.spec_id,
            sc.spec_repo_url,
            sc.spec_branch,
            sc.spec_path,
            sc.spec_type,
            sc.mode,
            sco.id as operation_id,
            sco.operation_key,
            sco.path,
            sco.method,
            sco.response_code,
            sco.count,
            sco.coverage_status
        FROM latest_services ls
            INNER JOIN service_specification sc ON sc.service_id = ls.id ${branchFilterForServiceSpecification(branch)}
            INNER JOIN service_specification_operation sco ON sco.service_specification_id = sc.id
        WHERE ls.rn = 1
        ORDER BY $orderBy;
    """

        // Both dates are always bound, since the week calculation and the BETWEEN filter both use
        // them even when partitioning ignores week_index.
        val query = entityManager.createNativeQuery(sql, "ServiceRowMapping")
            .setParameter("orgId", orgId)
            .setParameter("startDate", startDate)
            .setParameter("endDate", endDate)
        if (branch != null) query.setParameter("branch", branch)
        return query.resultList as List<ServiceRow>
    }

    /**
     * groupBy keeps first-seen key order, so services come back in the SQL ORDER BY order. Service
     * and specification fields are taken from the first row of each group because they repeat on
     * every joined row.
     */
    private fun buildServices(rows: List<ServiceRow>, coveredOnly: Boolean): List<Service> {
        val byServiceId = rows.groupBy { it.serviceId }
        return byServiceId.map { (serviceId, serviceRows) ->
            val first = serviceRows.first()
            val service = Service(
                id = serviceId,
                weekIndex = first.weekIndex,
                orgId = first.orgId,
                repoId = first.repoId,
                repoName = first.repoName,
                repoUrl = first.repoUrl,
                branch = first.branch,
                ralraroConfigPath = first.ralraroConfigPath
            )

            // Groups by serviceSpecificationId, the specification's row id, not spec_id, so two
            // specifications sharing a spec_id stay separate.
            val bySpecId = serviceRows.groupBy { it.serviceSpecificationId }
            service.specifications = bySpecId.map { (specId, specRows) ->
                val firstSpec = specRows.first()
                val spec = ServiceSpecification(
                    id = specId, specId = firstSpec.specId, specRepoUrl = firstSpec.specRepoUrl,
                    specBranch = firstSpec.specBranch, specPath = firstSpec.specPath, specType = firstSpec.specType,
                    mode = SpecMode.resolve(firstSpec), service = service
                )
                // With coveredOnly, provide-mode operations are kept only when coverageStatus
                // equals COVERED, while operations of any other mode are always kept. A provided
                // specification whose operations are all filtered out still appears, with an empty
                // operation set.
                spec.operations = specRows
                    .filter { !coveredOnly || spec.mode != SpecMode.PROVIDE || it.coverageStatus == CoverageStatus.COVERED.value }
                    .map {
                        ServiceSpecificationOperation(
                            it.operationId, it.operationKey, it.path, it.method,
                            it.responseCode, it.count, it.coverageStatus, spec
                        )
                    }
                    .toSet()
                spec
            }.toSet()
            service
        }
    }

    /**
     * JPQL query that loads a repository's builds newest first by buildTs, fetching specifications
     * and operations in the same query. maxResults caps how many builds are returned.
     */
    fun findRecentServices(repoId: String, orgId: String, maxResults: Int): List<Service> =
        entityManager.createQuery(
            """
        SELECT s 
        FROM Service s
        LEFT JOIN FETCH s.specifications specs
        LEFT JOIN FETCH specs.operations ops
        WHERE s.repoId = :repoId AND s.orgId = :orgId order by s.buildTs desc
    """, Service::class.java
        ).setParameter("repoId", repoId)
            .setParameter("orgId", orgId)
            .setMaxResults(maxResults)
            .resultList
}
