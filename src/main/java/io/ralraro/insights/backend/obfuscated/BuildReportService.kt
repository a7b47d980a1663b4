/*
 * Persists one incoming build report and returns an id. A report carrying a central repository
 * report is stored as a central repository build plus a central repository with its specifications
 * and operations. Any other report is stored as a service build. Only when a Ralraro config path
 * is present is it also stored as a service, whose specifications come from the coverage report
 * (provider side) and the stub usage report (consumer side), followed by optional test data. Every
 * specification gets a spec id, either the supplied one or an md5 of its resolved path. Every
 * operation gets a cache key built from that spec id, path, method and response code.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.BuildReport
import io.ralraro.insights.backend.internal.models.domain.CentralRepo
import io.ralraro.insights.backend.internal.models.domain.CentralRepoBuild
import io.ralraro.insights.backend.internal.models.domain.CentralRepoSpecification
import io.ralraro.insights.backend.internal.models.domain.CentralRepoSpecificationOperation
import io.ralraro.insights.backend.internal.models.domain.ServiceBuild
import io.ralraro.insights.backend.internal.models.domain.ServiceSpecification
import io.ralraro.insights.backend.internal.models.domain.ServiceSpecificationOperation
import io.ralraro.insights.backend.internal.models.enums.SpecMode
import io.ralraro.license.core.LicenseData
import io.ralraro.license.core.LicenseType
import io.ralraro.license.core.LicensedProduct

import jakarta.transaction.Transactional

import java.time.LocalDateTime

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service

@Service
@Qualifier("ralraro.BuildReportService")
class BuildReportService(
    private val centralRepoBuildRepository: CentralRepoBuildRepository,
    private val centralRepoRepository: CentralRepoRepository,
    private val centralRepoSpecPathResolver: CentralRepoSpecPathResolver,
    private val serviceBuildRepository: ServiceBuildRepository,
    private val serviceRepository: ServiceRepository,
    private val serviceSpecPathResolver: ServiceSpecPathResolver,
    private val buildTestDataService: BuildTestDataService
) {
    @Transactional
    fun saveBuildReport(buildReport: BuildReport): Long {
        // Called first, ahead of the licence check and any repository access.
        buildReport.validate()

        // Trial licences: check the total number of recorded operations against the licence limit
        if (LicenseData.setup(AppConfig.licenseSource()).licenseType == LicenseType.TRIAL) {
            // The window runs from LocalDateTime.MIN to now, so it spans all stored timestamps up
            // to this moment. The total adds central repository operations to tested and stubbed
            // service operations.
            val centralRepoOperationCount =
                centralRepoRepository.countOperations(buildReport.orgId, LocalDateTime.MIN, LocalDateTime.now())
            val serviceOperationCounts =
                serviceRepository.getOperationCounts(buildReport.orgId, LocalDateTime.MIN, LocalDateTime.now())
            val totalOperationCount =
                centralRepoOperationCount +
                    serviceOperationCounts.testedOperationsCount +
                    serviceOperationCounts.stubbedOperationsCount
            // The summed total is passed to exceedsLimit for the INSIGHTS product; this report's
            // own operations are not yet saved and so are not part of the sum.
            LicenseData.setup(AppConfig.licenseSource())
                .exceedsLimit(totalOperationCount, LicensedProduct.INSIGHTS)
        }

        return when {
            // Whether a central repository report is present decides the branch. In this
            // branch the returned value is whatever saveRepo returns, not the central
            // repository build id.
            buildReport.ralraroCentralRepoReport != null -> {
                val centralRepoBuildId = saveCentralRepoBuild(buildReport)
                saveCentralRepo(buildReport, centralRepoBuildId)
            }

            else -> {
                val serviceBuildId = saveServiceBuild(buildReport)
                // Without a Ralraro config path only the service build row is stored. With
                // one, the service and its specifications are stored, and test data is written
                // only when test data or a config is present.
                buildReport.ralraroConfigPath?.let {
                    val serviceId = saveService(buildReport, serviceBuildId)
                    if (buildReport.ralraroTestData != null || buildReport.ralraroConfig != null) {
                        buildTestDataService.saveBuildTestData(serviceId, buildReport)
                    }
                }
                serviceBuildId
            }
        }
    }

    /**
     * The !! expects toJson to yield a value; this method is reached only when the central
     * repository report was checked non-null.
     */
    private fun saveCentralRepoBuild(buildReport: BuildReport): Long =
        buildReport.ralraroCentralRepoReport.toJson()
            .let { centralRepoReport ->
                CentralRepoBuild(
                    0,
                    buildReport.orgId,
                    buildReport.repoId,
                    buildReport.repo,
                    buildReport.repoUrl.toHttpsUrl(),
                    buildReport.branchName,
                    centralRepoReport!!,
                    buildReport.createdAt.toUtcLocalDateTime()
                )
            }.let(centralRepoBuildRepository::save)

    private fun saveCentralRepo(
        buildReport: BuildReport,
        buildId: Long
    ): Long =
        buildCentralRepo(buildReport, buildId)
            .let(centralRepoRepository::saveRepo)

    private fun buildCentralRepo(
        buildReport: BuildReport,
        buildId: Long
    ): CentralRepo {
        val centralRepo =
            CentralRepo(
                0,
                buildId,
                buildReport.orgId,
                buildReport.repoId,
                buildReport.repo,
                buildReport.repoUrl.toHttpsUrl(),
                buildReport.branchName,
                buildReport.createdAt.toUtcLocalDateTime(),
            )

        // The !! relies on buildCentralRepo being called only from the branch where the central
        // repository report was checked non-null.
        val specifications =
            buildReport.ralraroCentralRepoReport!!.map {
                val specification =
                    CentralRepoSpecification(
                        0L,
                        "",
                        it.specification,
                        it.serviceType,
                        centralRepo,
                    )

                // The spec id must be set before the operations are built, because each
                // operation's cache key includes it. A supplied specId wins; otherwise the path
                // resolved for this specification, which already links back to centralRepo, is
                // hashed with md5.
                specification.specId =
                    it.specId ?: md5(centralRepoSpecPathResolver.resolvePath(specification))

                val operations =
                    it.operations.map { operation ->
                        CentralRepoSpecificationOperation(
                            0L,
                            buildCacheKey(
                                specification.specId,
                                operation.path,
                                operation.method,
                                operation.responseCode
                            ),
                            operation.path,
                            operation.method,
                            operation.responseCode,
                            specification
                        )
                    }
                // Operations point to their specification and specifications point to centralRepo,
                // and both are attached as sets, so the whole tree is handed to saveRepo in one
                // call.
                specification.operations = operations.toSet()
                specification
            }
        centralRepo.specifications = specifications.toSet()
        return centralRepo
    }

    private fun saveServiceBuild(buildReport: BuildReport): Long {
        val coverageReport = buildReport.ralraroCoverage.toJson()
        val stubUsageReport = buildReport.ralraroStubUsage.toJson()
        return ServiceBuild(
            0L,
            buildReport.orgId,
            buildReport.repoId,
            buildReport.repoUrl.toHttpsUrl(),
            buildReport.repo,
            buildReport.branchName,
            coverageReport,
            stubUsageReport,
            buildReport.createdAt.toUtcLocalDateTime()
        ).let(serviceBuildRepository::saveServiceBuild)
    }

    private fun saveService(
        buildReport: BuildReport,
        buildId: Long
    ): Long =
        buildService(buildReport, buildId)
            .let(serviceRepository::saveService)

    private fun buildService(
        buildReport: BuildReport,
        buildId: Long
    ): io.ralraro.insights.backend.internal.models.domain.Service {
        // The config path !! relies on saveService being called only inside the block that checked
        // ralraroConfigPath.
        val service =
            io.ralraro.insights.backend.internal.models.domain.Service(
                0L,
                buildId,
                0,
                buildReport.orgId,
                buildReport.repoId,
                buildReport.repo,
                buildReport.repoUrl.toHttpsUrl(),
                buildReport.branchName,
                buildReport.ralraroConfigPath!!,
                buildReport.createdAt.toUtcLocalDateTime(),
            )

        val coverageSpecifications = buildCoverageSpecifications(buildReport, service)

        val stubUsageSpecifications = buildStubUsageSpecifications(buildReport, service)

        // Provider and consumer specifications share one set on the service and are told apart by
        // their SpecMode, which is what BuildListService filters on.
        service.specifications = (coverageSpecifications + stubUsageSpecifications).toSet()
        return service
    }

    private fun buildStubUsageSpecifications(
        buildReport: BuildReport,
        service: io.ralraro.insights.backend.internal.models.domain.Service
    ) = buildReport.ralraroStubUsage
        ?.map {
            val specification =
                ServiceSpecification(
                    0L,
                    "",
                    it.repository?.toHttpsUrl(),
                    it.branch,
                    it.specification,
                    it.serviceType,
                    SpecMode.CONSUME,
                    service,
                )

            // As on the provider side, specId is fixed before the cache keys are built; a missing
            // stub usage report yields an empty list through orEmpty.
            specification.specId = it.specId ?: md5(serviceSpecPathResolver.resolvePath(specification))

            // Stub usage operations carry their call count but a null coverage status, so they can
            // only be judged by count, as the consumer side is in BuildListService.
            val operations =
                it.operations.map { operation ->
                    ServiceSpecificationOperation(
                        0L,
                        buildCacheKey(
                            specification.specId,
                            operation.path,
                            operation.method,
                            operation.responseCode
                        ),
                        operation.path,
                        operation.method,
                        operation.responseCode,
                        operation.count,
                        null,
                        specification
                    )
                }
            specification.operations = operations.toSet()
            specification
        }.orEmpty()

    private fun buildCoverageSpecifications(
        buildReport: BuildReport,
        service: io.ralraro.insights.backend.internal.models.domain.Service
    ) = buildReport.ralraroCoverage
        ?.map {
            // Coverage entries become PROVIDE specifications, in the same way that stub usage
            // entries become CONSUME ones.
            val specification =
                ServiceSpecification(
                    0L,
                    "",
                    it.repository?.toHttpsUrl(),
                    it.branch,
                    it.specification,
                    it.serviceType,
                    SpecMode.PROVIDE,
                    service,
                )

            specification.specId = it.specId ?: md5(serviceSpecPathResolver.resolvePath(specification))

            // Coverage operations keep both the count and the reported coverage status, which the
            // build list compares against COVERED.
            val operations =
                it.operations.map { operation ->
                    ServiceSpecificationOperation(
                        0L,
                        buildCacheKey(
                            specification.specId,
                            operation.path,
                            operation.method,
                            operation.responseCode
                        ),
                        operation.path,
                        operation.method,
                        operation.responseCode,
                        operation.count,
                        operation.coverageStatus,
                        specification
                    )
                }
            specification.operations = operations.toSet()
            specification
        }.orEmpty()
}
