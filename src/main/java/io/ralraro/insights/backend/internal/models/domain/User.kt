/*
 * Maps a row of the user table to a JPA entity holding credentials, authentication type, role and
 * at most one organization. The id defaults to a random UUID string and lastLoginAt to the
 * creation time, so a new instance needs only email and password. The organization set,
 * super-admin flag and orgId are transient getters computed from the organization reference, not
 * stored columns.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.EnumType
import jakarta.persistence.Enumerated
import jakarta.persistence.FetchType
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.Table
import jakarta.persistence.Transient
import java.time.LocalDateTime
import java.util.UUID

@Entity
@Table(name = "user")
data class User(
    @Id
    @Column(name = "id")
    var id: String = UUID.randomUUID().toString(),

    @Column(name = "email")
    var email: String,

    @Column(name = "password")
    var password: String,

    @Column(name = "last_login_at")
    var lastLoginAt: LocalDateTime = LocalDateTime.now(),

    @Enumerated(EnumType.STRING)
    @Column(name = "account_authn_type")
    var accountAuthnType: AccountAuthnType = AccountAuthnType.PASSWORD,

    @Enumerated(EnumType.STRING)
    @Column(name = "role")
    var role: Role = Role.USER,

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "org_id")
    var organization: Organization? = null
) {
    @get:Transient
    val organizations: Set<Organization>
        get() {
            // Gives callers a set of zero or one element.
            return if (organization != null) setOf(organization!!) else emptySet()
        }

    @get:Transient
    val isSuperAdmin: Boolean
        get() {
            // Both checks must pass: a SUPER_ADMIN whose organization is not the platform one, or
            // who has none, gets false.
            return Role.SUPER_ADMIN == role && isPlatformOrganization()
        }

    private fun isPlatformOrganization(): Boolean {
        return organization?.isPlatformOrganization() ?: false
    }

    @get:Transient
    val orgId: String?
        get() {
            return organization?.id
        }

    /**
     * Leaves out the password and prints the organization's id in place of the lazy organization
     * itself.
     */
    override fun toString(): String {
        return "User(id=$id, email=$email, role=$role, orgId=${organization?.id})"
    }
}
