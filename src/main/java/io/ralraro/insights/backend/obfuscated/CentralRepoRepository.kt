/*
 * Reads and writes the central repository snapshot tables (repo, specification and operation) for
 * one organization within a build-time window, using native SQL through the JPA entity manager.
 * findLatestRows keeps only the newest build per repo and returns it flattened to one row per
 * operation. findLatestRepos rebuilds the repo, specification and operation object graph from
 * those rows. The two count methods total operations either across every build in the window or
 * across only the newest build per repo. saveRepo persists a new repo and flushes it before
 * returning its id.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.CentralRepo
import io.ralraro.insights.backend.internal.models.domain.CentralRepoRow
import io.ralraro.insights.backend.internal.models.domain.CentralRepoSpecification
import io.ralraro.insights.backend.internal.models.domain.CentralRepoSpecificationOperation
import jakarta.persistence.EntityManager
import jakarta.persistence.PersistenceContext
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Repository
import java.time.LocalDateTime

@Repository
@Qualifier("ralraro.CentralRepoRepository")
open class CentralRepoRepository(
    @PersistenceContext private val entityManager: EntityManager
) {
    /**
     * Ranks each repo's builds by build_ts, newest first, after the org, branch and window filters
     * have run, so a newer build outside the window or on another branch never hides an older
     * matching one. Example: builds of one repo at 10:00 and 12:00, both in the window, give rn 2
     * and 1, and only the 12:00 build is kept. The inner joins drop that kept build entirely if it
     * has no specification or operation rows. BETWEEN includes both window ends.
     */
    fun findLatestRows(
        orgId: String,
        startDate: LocalDateTime,
        endDate: LocalDateTime,
        branch: String? = null,
    ): List<CentralRepoRow> {
        val sql = """
            WITH latest_cr AS (
                SELECT cr.*,
                       ROW_NUMBER() OVER (PARTITION BY cr.repo_id ORDER BY cr.build_ts DESC) AS rn
                FROM central_repo cr
                WHERE cr.org_id = :orgId
                  ${branchFilterForCentralRepo(branch)}
                  AND cr.build_ts BETWEEN :startDate AND :endDate
            )
            SELECT
                lcr.id,
                lcr.org_id,
                lcr.repo_id,
                lcr.repo_name,
                lcr.repo_url,
                lcr.branch,
                lcr.build_ts,
                crs.id as service_specification_id,
                crs.spec_id,
                crs.spec_path,
                crs.type,
                crso.id as operation_id,
                crso.operation_key,
                crso.path,
                crso.method,
                crso.response_code
            FROM latest_cr lcr
                     INNER JOIN central_repo_specification crs ON lcr.id = crs.central_repo_id
                     INNER JOIN central_repo_specification_operation crso ON crso.central_repo_specification_id = crs.id
            WHERE lcr.rn = 1
            ORDER BY lcr.repo_id, lcr.branch, crs.spec_id, crso.path, crso.method, crso.response_code;
        """

        // The named result-set mapping turns each result row into a CentralRepoRow instead of an
        // Object array.
        val query = entityManager.createNativeQuery(sql, "CentralRepoRowMapping")
            .setParameter("orgId", orgId)
            .setParameter("startDate", startDate)
            .setParameter("endDate", endDate)

        if (branch != null) {
            query.setParameter("branch", branch)
        }

        // getResultList on a native query is untyped, so the cast is unchecked and relies on the
        // mapping producing CentralRepoRow.
        @Suppress("UNCHECKED_CAST")
        return query.resultList as List<CentralRepoRow>
    }

    /**
     * Uses the same newest-build-per-repo selection as findLatestRows, but counts rows instead of
     * returning them; count(operation_key) skips operations whose key is NULL.
     */
    fun countLatestOperations(
        orgId: String,
        startDate: LocalDateTime,
        endDate: LocalDateTime,
        branch: String?,
    ): Int {
        val sql = """
            WITH latest_cr AS (
                SELECT cr.*,
                       ROW_NUMBER() OVER (PARTITION BY cr.repo_id ORDER BY cr.build_ts DESC) AS rn
                FROM central_repo cr
                WHERE cr.org_id = :orgId
                  ${branchFilterForCentralRepo(branch)}
                  AND cr.build_ts BETWEEN :startDate AND :endDate
            )
            SELECT
                count(crso.operation_key) as total_operations
            FROM latest_cr lcr
                     INNER JOIN central_repo_specification crs ON lcr.id = crs.central_repo_id
                     INNER JOIN central_repo_specification_operation crso ON crso.central_repo_specification_id = crs.id
            WHERE lcr.rn = 1;
        """

        val query = entityManager.createNativeQuery(sql)
            .setParameter("orgId", orgId)
            .setParameter("startDate", startDate)
            .setParameter("endDate", endDate)

        if (branch != null) {
            query.setParameter("branch", branch)
        }

        // The numeric type the database driver returns for count varies, so the result is read as
        // Number before converting to Int.
        return (query.singleResult as Number).toInt()
    }

    /**
     * Counts operations across every build in the window, with no branch filter. A repo built
     * three times with 4 operations each contributes 12, where countLatestOperations gives 4.
     */
    fun countOperations(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime): Int {
        val sql = """
            SELECT
                count(crso.operation_key) as total_operations
            FROM central_repo cr
                     INNER JOIN central_repo_specification crs ON cr.id = crs.central_repo_id
                     INNER JOIN central_repo_specification_operation crso ON crso.central_repo_specification_id = crs.id
                WHERE cr.org_id = :orgId
                  AND cr.build_ts BETWEEN :startDate AND :endDate;
        """

        return (entityManager.createNativeQuery(sql)
            .setParameter("orgId", orgId)
            .setParameter("startDate", startDate)
            .setParameter("endDate", endDate)
            .singleResult as Number).toInt()
    }

    fun findLatestRepos(
        orgId: String,
        startDate: LocalDateTime,
        endDate: LocalDateTime,
        branch: String? = null,
    ): List<CentralRepo> {
        val rows = findLatestRows(orgId, startDate, endDate, branch)

        // Repo columns repeat on every row of that repo, so the first row is enough to fill them;
        // an empty row list yields an empty result.
        return rows.groupBy { it.centralRepoId }.map { (centralRepoId, centralRepoRows) ->
            val first = centralRepoRows.first()
            val centralRepo = CentralRepo(
                id = centralRepoId,
                orgId = first.orgId,
                repoId = first.repoId,
                repoName = first.repoName,
                repoUrl = first.repoUrl,
                branch = first.branch,
                buildTs = first.buildTs,
            )

            val specifications = centralRepoRows.groupBy { it.serviceSpecificationId }
                .map { (specId, specRows) ->
                    val firstSpec = specRows.first()
                    // The specification is created before its operations because each operation
                    // keeps a reference back to it, just as the specification refers to
                    // centralRepo.
                    val specification = CentralRepoSpecification(
                        id = specId,
                        specId = firstSpec.specId,
                        specPath = firstSpec.specPath,
                        type = firstSpec.type,
                        centralRepo = centralRepo,
                    )
                    specification.operations = specRows.map { row ->
                        CentralRepoSpecificationOperation(
                            id = row.operationId,
                            operationKey = row.operationKey,
                            path = row.path,
                            method = row.method,
                            responseCode = row.responseCode,
                            specification = specification,
                        )
                    }.toSet()
                    specification
                }

            centralRepo.specifications = specifications.toSet()
            centralRepo
        }
    }

    /**
     * Flushing sends the pending insert within the current transaction, so database errors show up
     * in this call rather than at commit.
     */
    fun saveRepo(repo: CentralRepo): Long {
        entityManager.persist(repo)
        entityManager.flush()
        return repo.id
    }
}
