/*
 * Represents one row of org_users linking an organization to a user, with equality that holds both
 * before and after the row is saved. equals checks whether id is set: with an id it uses it alone;
 * without one it uses the organization and user ids, as hashCode always does. toString prints
 * only ids, not the linked objects.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Entity
import jakarta.persistence.FetchType
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.Table
import java.util.Objects

/**
 * Join table entity linking Users to Organizations (many-to-many relationship).
 * A user can belong to multiple organizations, and an organization can have multiple users.
 */
@Entity
@Table(name = "org_users")
data class OrgUser(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    val id: Int? = null,

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "org_id", nullable = false)
    val organization: Organization,

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_id", nullable = false)
    val user: User
) {
    /**
     * Two saved rows compare by id only, so different ids are unequal even for the same pair. If
     * either id is null, comparison falls through to the pair, so a new OrgUser equals a saved one
     * with the same organization and user.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrgUser) return false

        // If both have IDs, compare by ID only
        if (id != null && other.id != null) {
            return id == other.id
        }

        // Otherwise compare by organization and user
        return organization.id == other.organization.id &&
                user.id == other.user.id
    }

    /**
     * Built from the organization id and the user id in that order, with or without an id, so a
     * saved link hashes as the unsaved link that it equals.
     */
    override fun hashCode(): Int {
        return Objects.hash(organization.id, user.id)
    }

    override fun toString(): String {
        return "OrgUser(id=$id, orgId=${organization.id}, userId=${user.id})"
    }
}
