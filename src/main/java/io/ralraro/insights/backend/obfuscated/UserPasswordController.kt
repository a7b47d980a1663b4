/*
 * Accepts a password change by email, old password and new password, and delegates it to
 * UserService. A fresh PasswordUpdateResponse is returned with 200 only when changePassword
 * returns normally; any exception it throws propagates out of the endpoint.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.response.user.PasswordUpdateRequest
import io.ralraro.insights.backend.internal.models.dtos.response.user.PasswordUpdateResponse
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RestController

@RestController
@Qualifier("ralraro.User")
class UserPasswordController(private val userService: UserService) {
    @PostMapping(value = ["/api/users/password"])
    fun updatePassword(@RequestBody request: PasswordUpdateRequest): ResponseEntity<PasswordUpdateResponse> {
        userService.changePassword(request.email, request.oldPassword, request.newPassword)
        return ResponseEntity.ok().body(PasswordUpdateResponse())
    }
}
