/*
 * Builds an OrgDataRequest for Spring MVC handler parameters of that type from the query
 * parameters orgId, branch, startDate and endDate. Every check adds to one error list instead of
 * stopping at the first problem. If any message is present, the messages are joined with "; " into
 * a single MessageException, so the client sees every problem at once. branch is optional and is
 * passed through as given, possibly null.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.request.OrgDataRequest
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.core.MethodParameter
import org.springframework.stereotype.Component
import org.springframework.web.bind.support.WebDataBinderFactory
import org.springframework.web.context.request.NativeWebRequest
import org.springframework.web.method.support.HandlerMethodArgumentResolver
import org.springframework.web.method.support.ModelAndViewContainer
import java.time.ZonedDateTime
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit

@Component
@Qualifier("ralraro.OrgDataRequestResolver")
class OrgDataRequestArgumentResolver : HandlerMethodArgumentResolver {
    override fun supportsParameter(methodParameter: MethodParameter): Boolean {
        // The class comparison is exact, so subclasses of OrgDataRequest are not handled here.
        return methodParameter.parameterType == OrgDataRequest::class.java
    }

    override fun resolveArgument(
        methodParameter: MethodParameter,
        mavContainer: ModelAndViewContainer?,
        webRequest: NativeWebRequest,
        binderFactory: WebDataBinderFactory?
    ): Any {
        val errors = mutableListOf<String>()
        val orgId = webRequest.getParameter("orgId")
        val branch = webRequest.getParameter("branch")
        val startDate = webRequest.getParameter("startDate")
        val endDate = webRequest.getParameter("endDate")

        // Validate required parameters
        if (orgId.isNullOrBlank()) {
            errors.add("Query parameter orgId is required")
        }

        if (startDate.isNullOrBlank()) {
            errors.add("Query parameter startDate is required")
        }

        if (endDate.isNullOrBlank()) {
            errors.add("Query parameter endDate is required")
        }

        // Parsing is skipped when the value is missing, so only the required-parameter message is
        // reported, not a format error as well. ZonedDateTime.parse expects ISO text with an
        // offset or zone, such as 2025-01-07T10:06:16Z or 2025-01-07T10:06:16+05:30; a bare date
        // fails.
        val startZoned = if (!startDate.isNullOrBlank()) {
            try {
                ZonedDateTime.parse(startDate)
            } catch (e: DateTimeParseException) {
                errors.add("startDate should be in ISO 8601 format (e.g., 2025-01-07T10:06:16Z)")
                null
            }
        } else null

        val endZoned = if (!endDate.isNullOrBlank()) {
            try {
                ZonedDateTime.parse(endDate)
            } catch (e: DateTimeParseException) {
                errors.add("endDate should be in ISO 8601 format (e.g., 2025-01-07T10:06:16Z)")
                null
            }
        } else null

        // validate start date and end date
        if (startZoned != null && endZoned != null) {
            // Equal start and end times also fail this check.
            if (!startZoned.isBefore(endZoned)) {
                errors.add("endDate must be after start date")
            }
            // Converting to instants compares moments regardless of zone. DAYS.between counts
            // whole 24-hour spans and truncates, so 90 days 23 hours gives 90 and passes, while 91
            // days fails.
            val daysBetween = ChronoUnit.DAYS.between(startZoned.toInstant(), endZoned.toInstant())
            if (daysBetween > 90) {
                errors.add("Date range cannot exceed 90 days")
            }
        }

        if (errors.isNotEmpty()) {
            throw MessageException(errors.joinToString("; "))
        }

        // Reaching this line means no message was added, so orgId is non-blank and both dates
        // parsed, which the non-null assertions rely on.
        return OrgDataRequest(orgId!!, startZoned!!, endZoned!!, branch)
    }
}
