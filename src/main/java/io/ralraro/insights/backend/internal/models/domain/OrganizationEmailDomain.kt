/*
 * JPA entity linking one email domain to its organization through organization_id, forming the
 * owning side of Organization.emailDomains. Equality and hashing rely only on the
 * database-generated id.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.FetchType
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.Table
import java.time.Instant

@Entity
@Table(name = "organization_email_domain")
data class OrganizationEmailDomain(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    val id: Int? = null,

    @Column(name = "domain_name", nullable = false)
    var domainName: String,

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "organization_id", nullable = false)
    var organization: Organization,

    @Column(name = "created_ts", nullable = false)
    val createdTs: Instant = Instant.now()
) {
    /**
     * Before the row is saved, id is null, so an unsaved domain equals only itself; both hash to 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OrganizationEmailDomain

        return id != null && id == other.id
    }

    override fun hashCode(): Int = id?.hashCode() ?: 0

    /**
     * Prints only the organization's id instead of the whole organization.
     */
    override fun toString(): String {
        return "OrganizationEmailDomain(id='$id', domainName='$domainName', organizationId='${organization.id}')"
    }
}
