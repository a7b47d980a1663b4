/*
 * Carries an authenticated user's identity for Spring Security and turns it into a UserProfile.
 * The email acts as the username. Authorities default to an empty list, and the password is kept
 * private and exposed only through getPassword.
 */
package io.ralraro.insights.backend.internal.models.domain

import io.ralraro.insights.backend.internal.models.dtos.organization.OrgInfo
import io.ralraro.insights.backend.internal.models.dtos.user.UserProfile
import org.springframework.security.core.GrantedAuthority
import org.springframework.security.core.userdetails.UserDetails

class InsightsUserDetails(
    val id: String,
    val email: String,
    private val password: String,
    val organizations: List<OrgInfo>,
    val user: User? = null,
    private val authorities: Collection<GrantedAuthority> = emptyList()
) : UserDetails {
    override fun getAuthorities(): Collection<GrantedAuthority> = authorities
    override fun getPassword(): String = password
    override fun getUsername(): String = email

    /**
     * When user is null the profile gets role "USER", a null orgId and isSuperAdmin false. The
     * role also falls back to "USER" whenever the role chain yields null. The id, email and
     * organizations always come from this object's own fields.
     */
    val userProfile: UserProfile get() {
        return UserProfile(
            id = id,
            email = email,
            organizations = organizations,
            role = user?.role?.name ?: "USER",
            orgId = user?.orgId,
            isSuperAdmin = user?.isSuperAdmin ?: false
        )
    }
}
