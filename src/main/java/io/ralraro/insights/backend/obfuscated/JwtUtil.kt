/*
 * Issues and reads HS256-signed JWTs that carry a subject plus organizations, role and
 * isSuperAdmin claims. Signing and parsing both derive the HMAC key from the bytes of the
 * configured secret, and the lifetime comes from the configured number of seconds. Every reader
 * goes through parseClaims, which verifies the signature. getRole and isSuperAdmin turn any
 * failure into null or false, isValid turns an expired token into false, and otherwise getSubject
 * and isValid let the exception reach the caller.
 */
package io.ralraro.insights.backend.obfuscated

import io.jsonwebtoken.Claims
import io.jsonwebtoken.ExpiredJwtException
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.security.Keys
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgInfo
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Component
import java.util.Date

@Component
@Qualifier("ralraro.JwtUtil")
class JwtUtil(
    @param:Value("\${jwt.secret}") private val jwtSecret: String,
    @param:Value("\${jwt.expiration}") private val expirationSeconds: Long
) {
    /**
     * The expiry is the current time plus expirationSeconds times 1000 ms, so a value of 3600
     * gives one hour.
     */
    fun createToken(userId: String, organizations: List<OrgInfo> = emptyList(), roleName: String? = null, isSuperAdmin: Boolean = false): String {
        return Jwts.builder()
            .setSubject(userId)
            .claim("organizations", organizations)
            .claim("role", roleName)
            .claim("isSuperAdmin", isSuperAdmin)
            .setIssuedAt(Date())
            .setExpiration(Date(System.currentTimeMillis() + expirationSeconds * 1000))
            .signWith(Keys.hmacShaKeyFor(jwtSecret.toByteArray()), SignatureAlgorithm.HS256)
            .compact()
    }

    fun isValid(token: String): Boolean = !isExpired(token)

    fun getSubject(token: String): String = parseClaim(token, Claims::getSubject)

    fun getRole(token: String): String? {
        return try {
            // as? String yields null when the claim is missing or is not a string.
            parseClaim(token) { claims -> claims["role"] } as? String
        } catch (e: Exception) {
            null
        }
    }

    fun isSuperAdmin(token: String): Boolean {
        return try {
            // The claim is accepted as a JSON boolean or as a string such as "true". Anything
            // else, including a missing claim, counts as false.
            when (val value = parseClaim(token) { claims -> claims["isSuperAdmin"] }) {
                is Boolean -> value
                is String -> value.toBoolean()
                else -> false
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun isExpired(token: String): Boolean {
        // jjwt throws on an expired token once its signature checks out, so that counts as expired.
        return try {
            getExpirationDate(token).before(Date())
        } catch (e: ExpiredJwtException) {
            true
        }
    }

    private fun getExpirationDate(token: String): Date {
        return parseClaim(token, Claims::getExpiration)
    }

    private fun <T> parseClaim(token: String, claimGetter: (Claims) -> T): T {
        return claimGetter(parseClaims(token))
    }

    /**
     * Keys.hmacShaKeyFor rejects keys under 256 bits, so the secret must be at least 32 bytes.
     * parseClaimsJws throws on a bad signature, a malformed token or, in jjwt, an already expired
     * token.
     */
    private fun parseClaims(token: String): Claims {
        return Jwts.parserBuilder()
            .setSigningKey(Keys.hmacShaKeyFor(jwtSecret.toByteArray()))
            .build()
            .parseClaimsJws(token)
            .body
    }
}
