/*
 * Saves ServiceBuild entities and looks them up by id through the JPA entity manager.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.ServiceBuild
import jakarta.persistence.EntityManager
import jakarta.persistence.PersistenceContext
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Repository

@Repository
@Qualifier("ralraro.ServiceBuildRepository")
open class ServiceBuildRepository(@PersistenceContext private val entityManager: EntityManager) {

    /**
     * The flush runs the insert within the current transaction, so database errors surface in this
     * call.
     */
    fun saveServiceBuild(serviceBuild: ServiceBuild): Long {
        entityManager.persist(serviceBuild)
        entityManager.flush()
        return serviceBuild.id
    }

    /**
     * Returns null when no build has this id.
     */
    fun findServiceBuildById(id: Long): ServiceBuild? {
        return entityManager.find(ServiceBuild::class.java, id)
    }
}
