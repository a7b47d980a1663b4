/*
 * Holds a service's name, IDs and config path, plus endpoints grouped under two nested string
 * keys.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.servicegraph

data class ServiceNode(
    val name: String,
    val serviceId: String,
    val repoId: String,
    val ralraroConfigPath: String,
    val serviceTypes: Map<String, Map<String, List<Endpoint>>>
)
