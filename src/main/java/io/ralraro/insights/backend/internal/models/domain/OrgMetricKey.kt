/*
 * Identifies one usage counter by organization and metric name.
 */
package io.ralraro.insights.backend.internal.models.domain

data class OrgMetricKey(val orgId: String, val metric: String) {
    companion object {
        fun of(orgId: String, metric: String) = OrgMetricKey(orgId, metric)
    }
}
