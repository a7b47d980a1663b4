/*
 * Gives the licence verification public key, read before Spring starts from the license.public-key
 * system property or the LICENSE_PUBLIC_KEY environment variable (Base64 X.509 RSA key).
 */
package io.ralraro.insights.backend.obfuscated

import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

object AppConfig {
    fun licenseSource(): PublicKey {
        val key = System.getProperty("license.public-key") ?: System.getenv("LICENSE_PUBLIC_KEY")
            ?: throw IllegalStateException("No licence public key set (license.public-key or LICENSE_PUBLIC_KEY)")
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getMimeDecoder().decode(key)))
    }
}
