/*
 * Maps an SSO configuration to the sso_config table, where every subclass shares one table and the
 * sso_type column records which subclass each row holds. The constructor parameters are copied
 * into properties so that the JPA annotations sit on the fields themselves.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.DiscriminatorColumn
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.Inheritance
import jakarta.persistence.InheritanceType
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.Table

import java.time.Instant

@Entity
@Table(name = "sso_config")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "sso_type")
abstract class SSOConfig (
    id: Int = 0,
    organization: Organization,
    enabled: Boolean = false,
    createdTs: Instant = Instant.now(),
    updatedTs: Instant = Instant.now()
) {
    /**
     * The database assigns this value on insert, so the default of 0 is only held until the entity
     * is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    val id: Int = id

    @ManyToOne
    @JoinColumn(name = "organization_id")
    val organization: Organization = organization

    @Column(name = "enabled")
    var enabled = enabled

    @Column(name = "created_ts")
    val createdTs: Instant = createdTs

    /**
     * Like createdTs, this defaults to the construction time.
     */
    @Column(name = "updated_ts")
    var updatedTs: Instant = updatedTs
}
