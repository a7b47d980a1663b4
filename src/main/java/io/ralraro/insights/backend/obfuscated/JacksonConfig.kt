/*
 * Registers Jackson's Kotlin module on the application's existing ObjectMapper bean, so Kotlin
 * classes can be mapped through their constructors.
 */
package io.ralraro.insights.backend.obfuscated

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.context.annotation.Configuration

@Configuration
@Qualifier("ralraro.PersistenceConfig")
class JacksonConfig {
    @Autowired
    fun objectMapper(objectMapper: ObjectMapper): ObjectMapper {
        objectMapper.registerKotlinModule()
        return objectMapper
    }
}
