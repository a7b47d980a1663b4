/*
 * JPA entity for an organization that owns its users, email domains and SSO configurations, with
 * conversions to DTOs and mutators that keep updatedTs current. Users join through addUser, which
 * sets the back-reference on the User side that the mapping points to. SAML setup goes through
 * addSAMLConfig, which edits the first SAMLConfig in ssoConfigs if there is one and otherwise
 * creates one. Email domains and SSO configs cascade all operations and drop orphans, while users
 * cascade nothing.
 */
package io.ralraro.insights.backend.internal.models.domain

import io.ralraro.insights.backend.internal.models.dtos.organization.OrgInfo
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgWithUsers
import io.ralraro.insights.backend.internal.models.dtos.user.UserInfo
import jakarta.persistence.CascadeType
import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.FetchType
import jakarta.persistence.Id
import jakarta.persistence.OneToMany
import jakarta.persistence.Table
import java.time.Instant
import java.util.Objects
import java.util.UUID

/**
 * Despite being a data class, equals, hashCode and toString are overridden below to read only id
 * and name, so they never touch the collections.
 */
@Entity
@Table(name = "organization")
data class Organization(
    @Id
    val id: String = UUID.randomUUID().toString(),

    @Column(name = "name")
    var name: String,

    @Column(name = "created_by")
    val createdBy: String,

    @Column(name = "created_ts")
    val createdTs: Instant = Instant.now(),

    @Column(name = "updated_ts")
    var updatedTs: Instant = Instant.now(),

    @OneToMany(mappedBy = "organization", fetch = FetchType.LAZY)
    val users: MutableSet<User> = mutableSetOf(),

    @OneToMany(mappedBy = "organization", cascade = [CascadeType.ALL], fetch = FetchType.LAZY, orphanRemoval = true)
    val emailDomains: MutableSet<OrganizationEmailDomain> = mutableSetOf(),

    @OneToMany(mappedBy = "organization", cascade = [CascadeType.ALL], orphanRemoval = true)
    val ssoConfigs: MutableSet<SSOConfig> = mutableSetOf()
) {
    companion object {
        const val PLATFORM_ORGANIZATION_ID = "ralraro-platform"
        const val PLATFORM_ORGANIZATION_NAME = "Ralraro HQ"
    }

    /**
     * Sets User.organization, which mappedBy names as the owning side, before adding to the
     * in-memory set; only the owning side is written, so setting just the set would not persist
     * the link.
     */
    fun addUser(user: User) {
        user.organization = this
        users.add(user)
    }

    fun toOrgInfo() = OrgInfo(id, name)

    /**
     * The creator is found among the loaded users by createdBy; if absent, a UserInfo with the
     * createdBy id and a placeholder email is used. Reading the lazy users set needs an open
     * persistence context.
     */
    fun toOrgWithUsers() =
        OrgWithUsers(
            id,
            name,
            users.find { it.id == createdBy }?.let { UserInfo(it.id, it.email) } ?: UserInfo(createdBy, "unknown@org.example"),
            users.map { UserInfo(it.id, it.email) }
        )

    fun updateName(newName: String) {
        this.name = newName
        this.updatedTs = Instant.now()
    }

    fun addSAMLConfig(
        spEntityId: String,
        idpEntityId: String,
        metadataUrl: String,
        certificate: String?,
        enabled: Boolean = false
    ) {
        // Only the first SAMLConfig found counts as the organization's SAML setup; this method
        // updates it in place rather than adding a second one.
        val existingSamlConfig = ssoConfigs.filterIsInstance<SAMLConfig>().firstOrNull()
        
        if (existingSamlConfig != null) {
            existingSamlConfig.spEntityId = spEntityId
            existingSamlConfig.idpEntityId = idpEntityId
            existingSamlConfig.metadataUrl = metadataUrl
            existingSamlConfig.certificate = certificate
            existingSamlConfig.enabled = enabled
            existingSamlConfig.updatedTs = Instant.now()
        } else {
            val samlConfig = SAMLConfig(
                organization = this,
                spEntityId = spEntityId,
                idpEntityId = idpEntityId,
                metadataUrl = metadataUrl,
                certificate = certificate,
                enabled = enabled
            )
            ssoConfigs.add(samlConfig)
        }
        // Bumped in both branches, so a create and an update each mark the organization as
        // changed.
        this.updatedTs = Instant.now()
    }

    val samlConfig: SAMLConfig? get() {
        return ssoConfigs.filterIsInstance<SAMLConfig>().firstOrNull()
    }

    /**
     * Does nothing, and leaves updatedTs unchanged, when the organization has no SAMLConfig.
     */
    fun enableSAMLConfig(enabled: Boolean) {
        samlConfig?.let {
            it.enabled = enabled
            it.updatedTs = Instant.now()
            this.updatedTs = Instant.now()
        }
    }

    /**
     * Timestamps and collections are ignored, so two instances with the same id but different
     * names are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Organization) return false
        return id == other.id && name == other.name
    }

    override fun hashCode(): Int = Objects.hash(id, name)

    override fun toString(): String = "Organization(id=$id, name='$name')"

    /**
     * Matches either the fixed id or the name compared case-insensitively, so an organization
     * named "ralraro hq" with a random UUID also counts.
     */
    fun isPlatformOrganization(): Boolean = id == PLATFORM_ORGANIZATION_ID || name.equals(PLATFORM_ORGANIZATION_NAME, ignoreCase = true)
}
