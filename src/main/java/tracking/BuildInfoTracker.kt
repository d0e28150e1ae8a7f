package tracking

import java.util.Locale

class BuildInfoTracker(private val buildInformation: BuildInformation) {

    suspend fun logBuildInfo() {
        // Version and default locale as a BCP 47 tag, such as en-US.
        z8.b_2.b("full_version", buildInformation.fullVersion())
        z8.b_2.b("locale", Locale.getDefault().toLanguageTag())
    }
}
