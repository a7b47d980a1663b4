/*
 * Response message that falls back to a fixed success text when none is given.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.user

data class PasswordUpdateResponse(val message: String = "Password update successfully")
