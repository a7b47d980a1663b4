package io.ralraro.insights.backend.obfuscated

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.context.annotation.Configuration
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.method.support.HandlerMethodArgumentResolver
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer

/**
 * Registers the argument resolver, the dashboard static resources and the
 * dashboard SPA shell route.
 */
@Configuration
@Qualifier("ralraro.WebConfig")
class WebConfig(
    private val argumentResolver: OrgDataRequestArgumentResolver
) : WebMvcConfigurer {

    override fun addArgumentResolvers(resolvers: MutableList<HandlerMethodArgumentResolver>) {
        resolvers.add(argumentResolver)
    }

    override fun addResourceHandlers(registry: ResourceHandlerRegistry) {
        // setCachePeriod is in seconds, so browsers may cache these files for one hour;
        // resourceChain(true) caches the results of resource resolution.
        registry
            .addResourceHandler("/dashboard/**")
            .addResourceLocations("classpath:/public/dashboard/")
            .setCachePeriod(3600)
            .resourceChain(true)
    }

    @Controller
    class DashboardController {
        /**
         * The {path:[^\\.]*} variables match only segments without a dot. For example,
         * /dashboard/settings is forwarded, while /dashboard/app.js does not match here and is
         * left to the resource handler.
         */
        @RequestMapping(
            value = [
                "/dashboard",
                "/dashboard/",
                "/dashboard/{path:[^\\.]*}",
                "/dashboard/**/{path:[^\\.]*}",
                "!/dashboard/login-sso"
            ]
        )
        fun forwardDashboard(): String {
            // Forward dashboard routes to index.html for client-side routing.
            return "forward:/dashboard/index.html"
        }
    }

}
