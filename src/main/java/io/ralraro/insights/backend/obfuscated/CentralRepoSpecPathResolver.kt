/*
 * Spring component that builds a path for a central-repository specification by passing its
 * central repository URL and spec path to resolveFromRepoUrl.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.CentralRepoSpecification

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Component

@Component
@Qualifier("ralraro.CentralRepoSpecPathResolver")
class CentralRepoSpecPathResolver : PathResolver<CentralRepoSpecification> {
    override fun resolvePath(spec: CentralRepoSpecification): String =
        resolveFromRepoUrl(spec.centralRepo.repoUrl, spec.specPath)
}
