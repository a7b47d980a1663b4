/*
 * Roles a user can hold; SUPER_ADMIN is granted through UserService.setRole.
 */
package io.ralraro.insights.backend.internal.models.domain

enum class Role {
    USER,
    SUPER_ADMIN
}
