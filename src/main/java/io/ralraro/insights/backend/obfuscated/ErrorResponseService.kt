/*
 * Writes an ErrorResponse as the JSON body of a servlet response. Along with it goes a Set-Cookie
 * header from CookieService.clearCookie that expires the jwt cookie.
 */
package io.ralraro.insights.backend.obfuscated

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule

import io.ralraro.insights.backend.internal.models.domain.ErrorResponse

import jakarta.servlet.http.HttpServletResponse

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.HttpHeaders
import org.springframework.http.MediaType
import org.springframework.stereotype.Service

@Service
@Qualifier("ralraro.ErrorResponseService")
class ErrorResponseService(
    private val cookieService: CookieService,
    private val objectMapper: ObjectMapper
) {
    init {
        // This registers java.time support on the injected ObjectMapper, so date and time values
        // inside an error can be written.
        objectMapper.registerModule(JavaTimeModule())
    }

    fun writeErrorResponse(response: HttpServletResponse, error: ErrorResponse) {
        // The header, status and content type are set before the body is written, because headers
        // can no longer be changed once writing the body commits the response.
        response.addHeader(HttpHeaders.SET_COOKIE, cookieService.clearCookie().toString())
        response.status = error.status
        response.contentType = MediaType.APPLICATION_JSON_VALUE
        objectMapper.writeValue(response.writer, error)
    }
}
