/*
 * Holds an email with old and new passwords; JsonProperty binds each JSON key to its constructor
 * parameter.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.user

import com.fasterxml.jackson.annotation.JsonProperty

class PasswordUpdateRequest(
    @JsonProperty("email") val email: String,
    @JsonProperty("oldPassword") val oldPassword: String,
    @JsonProperty("newPassword") val newPassword: String
)
