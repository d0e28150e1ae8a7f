/*
 * Passes each event through withParams with two fixed key and value pairs and returns the
 * resulting event.
 */
package app.tracking

import events.AppEvent
import events.EventDecorator
import events.withParams

// Adds the build and platform version to every tracked event.
internal class PlatformVersionProvider : EventDecorator {

    override suspend fun decorate(event: AppEvent): AppEvent {
        return event.withParams(
            PARAM_BUILD_VERSION to BUILD_VERSION,
            PARAM_PLATFORM_VERSION to PLATFORM_VERSION
        )
    }

    companion object {
        private const val PARAM_BUILD_VERSION = "param_build_version"
        private const val BUILD_VERSION = "2023.09.09.1215"
        private const val PARAM_PLATFORM_VERSION = "param_platform_version"
        /**
         * This is the same string that TrackingAppModule passes to DatadogConfig.
         */
        private const val PLATFORM_VERSION = "9.15.0"
    }
}
