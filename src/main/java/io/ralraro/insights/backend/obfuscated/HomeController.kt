/*
 * Sends requests for the root path on to the dashboard.
 */
package io.ralraro.insights.backend.obfuscated

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.servlet.view.RedirectView

@RestController
@Qualifier("ralraro.HomeController")
class HomeController {
    @GetMapping("/")
    fun redirectToDashboard(): RedirectView {
        return RedirectView("/dashboard")
    }
}
