/*
 * Saves a service's test data and config JSON as a BuildTestData row and lists a service's rows,
 * oldest first, through the JPA entity manager.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.BuildTestData
import jakarta.persistence.EntityManager
import jakarta.persistence.PersistenceContext
import org.springframework.stereotype.Repository

@Repository
class BuildTestDataRepository(@PersistenceContext private val entityManager: EntityManager) {
    fun save(serviceId: Long, testDataJson: String?, ralraroConfigJson: String?): BuildTestData {
        val buildTestData = BuildTestData(serviceId = serviceId, testDataJson = testDataJson, ralraroConfigJson = ralraroConfigJson)
        entityManager.persist(buildTestData)
        entityManager.flush()
        return buildTestData
    }

    fun findByServiceId(serviceId: Long): List<BuildTestData> =
        entityManager.createQuery("SELECT b FROM BuildTestData b WHERE b.serviceId = :serviceId ORDER BY b.id", BuildTestData::class.java)
            .setParameter("serviceId", serviceId)
            .resultList
}
