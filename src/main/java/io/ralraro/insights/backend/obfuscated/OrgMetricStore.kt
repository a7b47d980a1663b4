/*
 * Storage contract for per-organization metric counts: save a map of counts with or without a
 * date, and read one count back.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.OrgMetricKey

import java.sql.Date

interface OrgMetricStore {
    fun saveDailyMetrics(metrics: Map<OrgMetricKey, Long>, date: Date)
    fun saveMetrics(metrics: Map<OrgMetricKey, Long>)
    fun getMetricCount(orgId: String, metric: String): Long
}
