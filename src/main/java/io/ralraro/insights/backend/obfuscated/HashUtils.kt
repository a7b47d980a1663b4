/*
 * Provides MD5 hex digests of strings and SQL fragments that filter on a :branch parameter.
 */
package io.ralraro.insights.backend.obfuscated

import java.security.MessageDigest

fun md5OfConcatenated(first: String, second: String): String = md5Hex(first + second)

fun md5(input: String): String = md5Hex(input)

fun md5Hex(input: String): String {
    val bytes = MessageDigest.getInstance("MD5").digest(input.toByteArray(Charsets.UTF_8))
    // Each byte becomes two lowercase hex digits, so a 16-byte MD5 digest yields 32 characters.
    return bytes.joinToString("") { "%02x".format(it) }
}

/**
 * A null branch yields an empty fragment, so no branch condition is added.
 */
fun branchFilterForCentralRepo(branch: String?): String = if (branch != null) "AND cr.branch = :branch" else ""

fun branchFilterForService(branch: String?): String = if (branch != null) "AND s.branch = :branch" else ""

fun branchFilterForServiceSpecification(branch: String?): String = if (branch != null) "AND sc.spec_branch = :branch" else ""
