/*
 * Loads a user by email for Spring Security and wraps it with the organizations that user may see.
 * A missing email ends in UsernameNotFoundException. Otherwise the role picks between all
 * organizations and the user's own. The result carries the user's id, the email as username, the
 * password and the user entity itself.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.InsightsUserDetails
import io.ralraro.insights.backend.internal.models.domain.Role
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.security.core.userdetails.UserDetails
import org.springframework.security.core.userdetails.UserDetailsService
import org.springframework.security.core.userdetails.UsernameNotFoundException
import org.springframework.stereotype.Service

@Service
@Qualifier("ralraro.InsightsUserDetailsService")
class InsightsUserDetailsService(
    private val userRepository: UserRepository,
    private val organizationRepository: OrganizationRepository
) : UserDetailsService {

    override fun loadUserByUsername(email: String): UserDetails {
        val user = userRepository.findUserWithOrganizationByEmail(email)
            ?: throw UsernameNotFoundException("User not found with email: $email")

        // Super admins see every organization, other users only their own
        val userOrganizations =
            if (user.role == Role.SUPER_ADMIN)
                organizationRepository.findAllOrganizations().map { it.toOrgInfo() }
            else {
                // listOfNotNull yields an empty list for a user with no organization, instead of a
                // list holding null.
                listOfNotNull(user.organization?.toOrgInfo())
            }

        return InsightsUserDetails(
            id = user.id,
            email = user.email,
            password = user.password,
            organizations = userOrganizations,
            user = user,
        )
    }
}
