/*
 * Persists users and looks them up by id, by email, or by email with their organization, all
 * through the EntityManager. recordLogin reuses the email lookup, stamps the current time and
 * writes the user back.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.User

import jakarta.persistence.EntityManager
import jakarta.persistence.PersistenceContext

import java.time.LocalDateTime

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Repository

@Repository
@Qualifier("ralraro.UserRepository")
class UserRepository(@PersistenceContext private val entityManager: EntityManager) {

    /**
     * flush writes the insert immediately, so constraint errors surface in this call.
     */
    fun saveUser(user: User): String {
        entityManager.persist(user)
        entityManager.flush()
        return user.id
    }

    fun findAllUsers(): List<User> =
        entityManager.createQuery("SELECT u FROM User u", User::class.java).resultList

    fun findUserById(id: String): User? =
        entityManager.find(User::class.java, id)

    /**
     * Uses resultList rather than singleResult, so no match gives null instead of an exception,
     * and several matches yield the first row.
     */
    fun findUserByEmail(email: String): User? =
        entityManager.createQuery("SELECT u FROM User u WHERE u.email = :email", User::class.java)
            .apply { setParameter("email", email) }
            .resultList
            .firstOrNull()

    /**
     * Fetch-joins organization so it loads with the user, and distinct removes repeated User rows
     * from the join.
     */
    fun findUserWithOrganizationByEmail(email: String): User? =
        entityManager.createQuery(
            """select distinct u from User u
left join fetch u.organization
where u.email = :email""",
            User::class.java,
        )
            .apply { setParameter("email", email) }
            .resultList
            .firstOrNull()

    /**
     * Returns null without writing when no user has this email; lastLoginAt uses the server's
     * local clock.
     */
    fun recordLogin(email: String): User? {
        val user = findUserByEmail(email) ?: return null
        user.lastLoginAt = LocalDateTime.now()
        entityManager.merge(user)
        entityManager.flush()
        return user
    }
}
