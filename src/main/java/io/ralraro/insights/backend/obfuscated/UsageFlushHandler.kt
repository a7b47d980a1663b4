/*
 * Spring calls destroy when the context shuts down. It closes the shared accumulator, and that
 * writes out any counts still held in memory.
 */
package io.ralraro.insights.backend.obfuscated

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.DisposableBean
import org.springframework.stereotype.Component

@Component
class UsageFlushHandler(
    private val usageAccumulator: UsageAccumulator
) : DisposableBean {

    private val log: Logger = LoggerFactory.getLogger(UsageFlushHandler::class.java)

    override fun destroy() {
        log.info("Flushing usage accumulator on application shutdown")
        usageAccumulator.close()
    }
}
