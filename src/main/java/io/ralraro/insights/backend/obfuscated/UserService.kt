/*
 * Creates and updates user accounts and answers membership questions. Every method runs in a
 * Spring transaction, and lookups are read-only. Passwords are stored only as PasswordEncoder
 * output and checked with matches. Errors a caller should see are thrown as MessageException.
 * Super admins can see every organization, while other users are limited to the one they belong
 * to.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.AccountAuthnType
import io.ralraro.insights.backend.internal.models.domain.Organization
import io.ralraro.insights.backend.internal.models.domain.Role
import io.ralraro.insights.backend.internal.models.domain.User
import java.util.UUID
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.security.crypto.password.PasswordEncoder
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Qualifier("ralraro.UserService")
@Service
class UserService(
    private val userRepository: UserRepository,
    private val passwordEncoder: PasswordEncoder,
    @Autowired private val organizationRepository: OrganizationRepository
) {

    @Transactional
    fun registerUser(email: String, rawPassword: String): String {
        val encodedPassword = passwordEncoder.encode(rawPassword)
        // Duplicate emails are rejected. The password was already encoded above, whether or not
        // the email turns out to be taken.
        if (userRepository.findUserByEmail(email) != null) {
            throw MessageException("User with email: $email already exists")
        }

        val user = User(
            email = email,
            password = encodedPassword
        )
        return userRepository.saveUser(user)
    }

    @Transactional
    fun onboardSamlUser(email: String, attributes: Map<String, List<Any>>): String {
        if (userRepository.findUserByEmail(email) != null) {
            throw MessageException("User with email: $email already exists. SAML onboarding conflict.")
        }
        // Generate a random password and store it encoded
        val user = User(
            email = email,
            password = passwordEncoder.encode(UUID.randomUUID().toString()),
            accountAuthnType = AccountAuthnType.SSO
        )
        return userRepository.saveUser(user)
    }

    @Transactional
    fun setAuthnType(email: String, authnType: AccountAuthnType) {
        // The account's authentication type is changed in place and saved again. An unknown email
        // throws instead of creating a user.
        val existing = userRepository.findUserByEmail(email) ?: throw MessageException("User with email: $email not found")
        existing.accountAuthnType = authnType
        userRepository.saveUser(existing)
    }

    @Transactional(readOnly = true)
    fun findUserByEmail(email: String): User? {
        return userRepository.findUserByEmail(email)
    }

    @Transactional(readOnly = true)
    fun findUserById(id: String): User? {
        return userRepository.findUserById(id)
    }

    @Transactional
    fun changePassword(email: String, oldPassword: String, newPassword: String) {
        val existing = userRepository.findUserByEmail(email) ?: throw MessageException("User with email: $email not found")
        // The old password has to match the stored hash before a new hash replaces it.
        if(!passwordEncoder.matches(oldPassword, existing.password)) {
            throw MessageException("The old password specified is incorrect")
        }
        existing.password = passwordEncoder.encode(newPassword)
        userRepository.saveUser(existing)
    }

    @Transactional
    fun recordLogin(email: String): User? {
        // The repository writes the login time, so the method is not read-only.
        return userRepository.recordLogin(email)
    }

    @Transactional(readOnly = true)
    fun listUserOrganizations(user: User): List<Organization> {
        return when {
            // A super admin gets every organization. Any other user gets only their own, or an
            // empty list if they have none.
            user.isSuperAdmin -> organizationRepository.findAllOrganizations()
            user.organization != null -> listOf(user.organization!!)
            else -> emptyList()
        }
    }

    @Transactional(readOnly = true)
    fun belongsToOrganization(user: User, orgId: String): Boolean {
        return when {
            // A super admin belongs to every organization. Any other user belongs only when the
            // organization ids match, so a user with no organization returns false.
            user.isSuperAdmin -> true
            else -> user.organization?.id == orgId
        }
    }

    @Transactional
    fun setRole(id: String, role: Role) {
        val user = userRepository.findUserById(id) ?: throw MessageException("User with id: $id not found")
        // SUPER_ADMIN is granted only to users of the platform organization. Any other role is set
        // without this check.
        if (role == Role.SUPER_ADMIN) {
            val org = user.organization
            if (org == null || !org.isPlatformOrganization()) {
                throw MessageException("Super admin role can only be assigned to users in the platform organization")
            }
        }
        user.role = role
        userRepository.saveUser(user)
    }
}
