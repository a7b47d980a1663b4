/*
 * Turns a service specification into a location string. When the specification has a spec repo
 * URL, the result is a URL under that repo; otherwise it is a repoId-prefixed path from the
 * service's config directory.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.ServiceSpecification
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Component

@Component
@Qualifier("ralraro.ServiceSpecPathResolver")
class ServiceSpecPathResolver : PathResolver<ServiceSpecification> {
    override fun resolvePath(value: ServiceSpecification): String {
        return if (value.specRepoUrl != null) {
            resolveFromRepoUrl(value.specRepoUrl!!, value.specPath)
        } else {
            // The spec path is resolved against the directory that holds ralraroConfigPath.
            toLocalPath(value.service.repoId, value.service.ralraroConfigPath, value.specPath)
        }
    }
}
