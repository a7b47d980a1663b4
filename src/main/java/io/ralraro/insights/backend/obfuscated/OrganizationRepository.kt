/*
 * Loads and stores Organization entities through JPQL on the JPA entity manager. It saves
 * organizations and looks them up by id, by name, by SAML single sign-on configuration, or by
 * email domain.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.Organization
import jakarta.persistence.EntityManager
import jakarta.persistence.NoResultException
import jakarta.persistence.PersistenceContext
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Repository

@Repository
@Qualifier("ralraro.OrganizationRepository")
open class OrganizationRepository(@PersistenceContext private val entityManager: EntityManager) {

    /**
     * Flushing within the current transaction sends the insert right away, so constraint failures
     * surface in this call.
     */
    fun saveOrganization(organization: Organization): String {
        entityManager.persist(organization)
        entityManager.flush()
        return organization.id
    }

    fun findOrganizationById(id: String): Organization? {
        return entityManager.find(Organization::class.java, id)
    }

    /**
     * Returns null when no organization has this name; when several match, whichever the database
     * returns first is used.
     */
    fun findOrganizationByName(name: String): Organization? {
        return entityManager.createQuery("SELECT DISTINCT o FROM Organization o WHERE o.name = :name", Organization::class.java)
            .setParameter("name", name)
            .resultList
            .firstOrNull()
    }

    fun findAllOrganizations(): List<Organization> {
        return entityManager.createQuery("SELECT DISTINCT o FROM Organization o", Organization::class.java)
            .resultList
    }

    /**
     * JOIN FETCH loads the SSO configs in the same query. Because it is an inner join,
     * organizations without a SAML config are excluded, and DISTINCT removes the duplicates the
     * join creates per config.
     */
    fun findAllWithSamlConfig(): List<Organization> {
        return entityManager.createQuery(
            "SELECT DISTINCT o FROM Organization o JOIN FETCH o.ssoConfigs sc WHERE TYPE(sc) = SAMLConfig",
            Organization::class.java
        ).resultList
    }

    /**
     * The domain is compared case-insensitively, and an organization qualifies only if it has at
     * least one enabled SSO config.
     */
    fun findByEmailDomain(domainName: String): Organization? {
        val query = entityManager.createQuery(
            "SELECT DISTINCT oed.organization FROM OrganizationEmailDomain oed " +
                "JOIN oed.organization.ssoConfigs sc " +
                "WHERE lower(oed.domainName) = lower(:domainName) AND sc.enabled = true",
            Organization::class.java
        )

        query.setParameter("domainName", domainName)

        // No match returns null, but more than one matching organization still raises
        // NonUniqueResultException.
        return try {
            query.singleResult
        } catch (e: NoResultException) {
            null
        }
    }
}
