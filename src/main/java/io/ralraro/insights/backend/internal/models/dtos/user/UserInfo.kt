/*
 * Holds a user's identifier and email as an immutable value pair.
 */
package io.ralraro.insights.backend.internal.models.dtos.user

data class UserInfo(
    val id: String,
    val email: String
)
