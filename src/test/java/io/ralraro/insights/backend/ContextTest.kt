package io.ralraro.insights.backend

import org.junit.jupiter.api.Test
import org.springframework.boot.test.context.SpringBootTest

@SpringBootTest
class ContextTest {
    @Test
    fun starts() {
    }
}
