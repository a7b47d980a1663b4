/*
 * Creates one TimedAspect bound to the application's MeterRegistry, so timings taken by the aspect
 * are recorded as meters in that registry.
 */
package io.ralraro.insights.backend.obfuscated

import io.micrometer.core.aop.TimedAspect
import io.micrometer.core.instrument.MeterRegistry
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * Enables {@code @Timed} on service methods via Micrometer's [TimedAspect].
 */
@Configuration
class MetricsConfig {

    @Bean
    fun timedAspect(registry: MeterRegistry): TimedAspect = TimedAspect(registry)
}
