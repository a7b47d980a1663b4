/*
 * Holds one UsageAccumulator for the whole context. The same instance is exposed as a bean and
 * flushed by the scheduler, so usage recorded through the bean is what gets flushed.
 */
package io.ralraro.insights.backend.obfuscated

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.scheduling.annotation.EnableScheduling
import org.springframework.scheduling.annotation.Scheduled

@Configuration
@EnableScheduling
class UsageConfig(private val usageTxService: UsageTxService) {
    
    /**
     * The accumulator is created lazily and flushed at a fixed rate via [flushUsage].
     */
    private val accumulator: UsageAccumulator by lazy {
        UsageAccumulator(usageTxService)
    }

    @Bean
    fun usageAccumulator(): UsageAccumulator = accumulator
    
    /**
     * Runs every usage.flush-ms milliseconds, or 5000 if the property is unset; with fixedRate,
     * the interval is measured between start times.
     */
    @Scheduled(fixedRateString = "\${usage.flush-ms:5000}")
    fun flushUsage() {
        accumulator.flush()
    }
}
