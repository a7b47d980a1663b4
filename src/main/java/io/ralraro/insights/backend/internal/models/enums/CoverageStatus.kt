/*
 * Names coverage states; toString yields the lowercase label, such as "not implemented", not the
 * constant name.
 */
package io.ralraro.insights.backend.internal.models.enums

enum class CoverageStatus(val value: String) {
    COVERED("covered"),
    NOT_IMPLEMENTED("not implemented"),
    MISSING_IN_SPEC("missing in spec");
    override fun toString(): String = value
}
