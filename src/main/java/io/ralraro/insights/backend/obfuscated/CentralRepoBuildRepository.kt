/*
 * Saves CentralRepoBuild entities through the JPA entity manager.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.CentralRepoBuild
import jakarta.persistence.EntityManager
import jakarta.persistence.PersistenceContext
import org.springframework.stereotype.Repository

@Repository
class CentralRepoBuildRepository(@PersistenceContext private val entityManager: EntityManager) {
    /**
     * Flushing right after persist sends the insert within this call, so a database error surfaces
     * here rather than at commit, and the entity's id is then returned.
     */
    fun save(centralRepoBuild: CentralRepoBuild): Long {
        entityManager.persist(centralRepoBuild)
        entityManager.flush()
        return centralRepoBuild.id
    }
}
