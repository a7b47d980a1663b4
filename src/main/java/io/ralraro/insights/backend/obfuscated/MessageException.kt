/*
 * Unchecked exception carrying only a message, which is empty when none is given.
 */
package io.ralraro.insights.backend.obfuscated

class MessageException(message: String = "") : RuntimeException(message)
