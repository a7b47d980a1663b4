/*
 * Pairs an organization's id and name with its creator and members as UserInfo objects rather than
 * IDs.
 */
package io.ralraro.insights.backend.internal.models.dtos.organization

import io.ralraro.insights.backend.internal.models.dtos.user.UserInfo

data class OrgWithUsers(val id: String, val name: String, val createdBy: UserInfo, val users: List<UserInfo>)
