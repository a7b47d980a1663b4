/*
 * Manages organizations and their members on top of the organization and user repositories, and
 * reports failures as MessageException. Writes run in transactions: an organization is built or
 * loaded, changed through addUser or updateName, then passed to saveOrganization. Most methods
 * return it converted to OrgInfo. Creating or renaming checks that the name is unused, and
 * renaming also requires the caller to be the creator.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.Organization
import io.ralraro.insights.backend.internal.models.domain.User
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgInfo
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgWithUserIds
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgWithUsers
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
@Qualifier("ralraro.OrganizationService")
class OrganizationService(
    private val organizationRepository: OrganizationRepository,
    private val userRepository: UserRepository
) {
    @Transactional
    fun saveOrganization(organization: OrgWithUserIds) {
        val org = Organization(id = organization.orgId, name = organization.orgName, createdBy = organization.createdBy, createdTs = organization.createdTs, updatedTs = organization.updatedTs)
        // Every id is looked up before any user is added. Ids with no matching user are skipped
        // silently rather than failing the save.
        organization.userIds.map { userRepository.findUserById(it) }.forEach { user -> user?.let{org.addUser(user)} }
        organizationRepository.saveOrganization(org)
    }

    @Transactional
    fun createOrUpdateOrganization(organizationId: String?, email: String, organizationName: String): OrgInfo {
        // The name check runs before the create/update split, so an update to the organization's
        // current name is rejected too, since that name already exists.
        ensureNameAvailable(organizationName)
        val user = userRepository.findUserByEmail(email)
            ?: throw MessageException("No user found with email: $email")

        // A null organizationId means a new organization owned by the user with this email.
        return if (organizationId == null) {
            createOrganization(organizationName, user)
        } else {
            updateOrganization(organizationId, organizationName, user)
        }
    }

    private fun ensureNameAvailable(organizationName: String) {
        organizationRepository.findOrganizationByName(organizationName)
            ?.let { throw MessageException("An organization with name $organizationName already exists") }
    }

    private fun createOrganization(organizationName: String, user: User): OrgInfo {
        // The caller becomes createdBy, which is the id updateOrganization later compares against,
        // and is added as a member.
        val organization = Organization(name = organizationName, createdBy = user.id)
        organization.addUser(user)
        organizationRepository.saveOrganization(organization)
        return organization.toOrgInfo()
    }

    private fun updateOrganization(organizationId: String, organizationName: String, user: User): OrgInfo {
        val organization = organizationRepository.findOrganizationById(organizationId)
            ?: throw MessageException("No organization found with id: $organizationId")

        // Only the creator may rename; being a member is not enough.
        if (organization.createdBy != user.id) {
            throw MessageException("You are not the owner of this organization")
        }

        organization.updateName(organizationName)
        organizationRepository.saveOrganization(organization)
        return organization.toOrgInfo()
    }

    @Transactional
    fun addUserToOrganization(userId: String, orgId: String): User {
        val user = userRepository.findUserById(userId)
            ?: throw MessageException("User $userId not found")

        val organization = organizationRepository.findOrganizationById(orgId)
            ?: throw MessageException("Organization not found")

        // addUser changes the loaded organization, and saveOrganization then persists it within
        // this transaction.
        organization.addUser(user)
        organizationRepository.saveOrganization(organization)
        return user
    }

    @Transactional(readOnly = true)
    fun getOrganizationWithUsers(orgId: String): OrgWithUsers {
        val organization = organizationRepository.findOrganizationById(orgId)
            ?: throw MessageException("No organization found with id: $orgId")
        // Conversion to OrgWithUsers happens inside the read-only transaction, before it ends.
        return organization.toOrgWithUsers()
    }

    fun getOrganizationByDomain(email: String): OrgInfo {
        val organization = organizationRepository.findByEmailDomain(email)
            ?: throw MessageException("No organization found with email domain: $email")

        return organization.toOrgInfo()
    }

    fun getAllOrganizations(): List<OrgInfo> {
        return organizationRepository.findAllOrganizations().map { it.toOrgInfo() }
    }
}
