/*
 * Holds the login body, mapping the JSON keys "email" and "password" onto two non-null strings.
 */
package io.ralraro.insights.backend.internal.models.dtos.request

import com.fasterxml.jackson.annotation.JsonProperty

data class LoginRequest(
    @JsonProperty("email")
    val email: String,

    @JsonProperty("password")
    val password: String
)
