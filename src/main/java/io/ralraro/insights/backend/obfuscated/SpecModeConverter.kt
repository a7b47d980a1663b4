/*
 * Stores SpecMode as its value string and reads it back by matching that value. autoApply makes
 * this apply to every SpecMode entity attribute, and a null mode writes null.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.enums.SpecMode

import jakarta.persistence.AttributeConverter
import jakarta.persistence.Converter

@Converter(autoApply = true)
class SpecModeConverter : AttributeConverter<SpecMode, String> {
    override fun convertToDatabaseColumn(attribute: SpecMode?): String? = attribute?.value

    /**
     * Matches each entry's value, not its name; null reads back as null, and an unmatched string
     * throws IllegalArgumentException.
     */
    override fun convertToEntityAttribute(dbData: String?): SpecMode? = if (dbData == null) null else
        SpecMode.entries.firstOrNull { it.value == dbData }
            ?: throw IllegalArgumentException("Unknown spec mode value: $dbData")
}
