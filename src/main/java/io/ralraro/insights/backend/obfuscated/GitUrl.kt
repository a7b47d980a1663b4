package io.ralraro.insights.backend.obfuscated

fun String.toHttpsUrl(): String {
    // The greedy repo group already takes ".git", so the optional group stays empty and
    // removeSuffix strips the suffix. Owner allows no dots or slashes, so nested paths fall
    // through unchanged.
    val sshPattern = Regex("^git@([\\w.-]+):([\\w-]+)/([\\w.-]+)(\\.git)?$")
    val gitPattern = Regex("^git://([\\w.-]+)/([\\w-]+)/([\\w.-]+)(\\.git)?$")
    // Any user:password@ part is skipped, and an http URL also comes out as https.
    val httpPattern = Regex("^https?://(?:[^@]+@)?([\\w.-]+)/([\\w-]+)/([\\w.-]+)(\\.git)?$")

    return when {
        // SSH format: git@github.com:owner/repo.git
        sshPattern.find(this) != null -> {
            val match = sshPattern.find(this)!!
            val (host, owner, repo) = match.destructured
            "https://$host/$owner/${repo.removeSuffix(".git")}"
        }
        // Git format: git://github.com/owner/repo.git
        gitPattern.find(this) != null -> {
            val match = gitPattern.find(this)!!
            val (host, owner, repo) = match.destructured
            "https://$host/$owner/${repo.removeSuffix(".git")}"
        }
        // HTTP/HTTPS format (drops credentials and the .git suffix)
        httpPattern.find(this) != null -> {
            val match = httpPattern.find(this)!!
            val (host, owner, repo) = match.destructured
            "https://$host/$owner/${repo.removeSuffix(".git")}"
        }
        // Return as-is if no pattern matches
        else -> this
    }
}
