/*
 * Builds the httpOnly jwt cookie that carries a JwtUtil token for a signed-in user, and an expired
 * cookie of the same name that removes it again.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.InsightsUserDetails

import java.time.Duration

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.beans.factory.annotation.Value
import org.springframework.core.env.Environment
import org.springframework.http.ResponseCookie
import org.springframework.stereotype.Service

@Service
@Qualifier("ralraro.CookieService")
class CookieService(
    private val jwtService: JwtUtil,
    private val environment: Environment
) {
    /**
     * Cookie lifetime in seconds, filled from the jwt.expiration property after construction.
     */
    @Value("\${jwt.expiration}")
    var expiration: Long = 0L

    fun createCookie(userDetails: InsightsUserDetails):ResponseCookie {
        // A user or role that is absent gives a null roleName, and an absent user counts as not
        // super-admin.
        val jwtToken = jwtService.createToken(
            userId = userDetails.username,
            organizations = userDetails.organizations,
            roleName = userDetails.user?.role?.name,
            isSuperAdmin = userDetails.user?.isSuperAdmin ?: false
        )
        return  ResponseCookie.from("jwt", jwtToken)
            .httpOnly(true)
            .secure("prod" in environment.activeProfiles)
            .path("/")
            .maxAge(Duration.ofSeconds(expiration))
            .sameSite("Strict")
            .build()

    }

    fun clearCookie(): ResponseCookie {
        // An empty value with the same name and path and maxAge 0 tells the browser to drop the
        // earlier jwt cookie.
        return  ResponseCookie.from("jwt", "")
            .httpOnly(true)
            .secure(false)
            .path("/")
            .maxAge(0L)
            .sameSite("Strict")
            .build()
    }
    }
