/*
 * Adds the build's full version and the default locale tag as global RUM attributes, so later RUM
 * events carry them.
 */
package tracking

import com.datadog.android.rum.GlobalRum
import datadog.DatadogConfig as BuildInformation
import java.util.Locale

class BuildInfoTracker(private val buildInformation: BuildInformation) {

    suspend fun logBuildInfo() {
        GlobalRum.addAttribute("full_version", buildInformation.fullVersion())
        GlobalRum.addAttribute("locale", Locale.getDefault().toLanguageTag())
    }
}
