/*
 * Pairs a repository URL with a SpecDirectory; equality and copy come from the data class.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.servicelisting

import io.ralraro.insights.backend.internal.models.domain.SpecDirectory

data class ServiceListing(
    val repoUrl: String,
    val dir: SpecDirectory
)
