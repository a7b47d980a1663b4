/*
 * Data class giving a path and method together with their spec and service IDs.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.servicegraph

data class Endpoint(val specId: String, val path: String, val method: String, val serviceId: String)
