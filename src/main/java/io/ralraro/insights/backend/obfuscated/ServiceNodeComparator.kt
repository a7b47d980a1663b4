/*
 * Compares the serviceId values in their natural ascending order, which DependencyGraphService
 * uses to sort the nodes it returns.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.response.servicegraph.ServiceNode

/**
 * Orders service nodes by service id.
 */
class ServiceNodeComparator : Comparator<ServiceNode> {
    override fun compare(o1: ServiceNode, o2: ServiceNode): Int = compareValues(o1.serviceId, o2.serviceId)
}
