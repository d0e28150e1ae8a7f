// Stand-in for internal classes of the Rokt placement SDK (ad SDK, renamed here; not served) and their Dagger
// factories: plain types, so its bundled Dagger components compile. The factories take whatever the components
// hand them and make a plain object.
package com.raltetia.roktsdk.internal.util

import com.raltetia.roktsdk.internal.StandInFactory
import javax.inject.Provider

class AssetUtil

/**
 * In this stub, the providers passed to create are ignored, and get() makes a plain AssetUtil. A
 * Dagger-generated factory instead feeds each provider's value to the constructor. The other
 * factories in this file behave alike.
 */
class AssetUtil_Factory private constructor() : StandInFactory<AssetUtil>({ AssetUtil() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = AssetUtil_Factory()
    }
}

class DebugUtilsImpl

class DebugUtilsImpl_Factory private constructor() : StandInFactory<DebugUtilsImpl>({ DebugUtilsImpl() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = DebugUtilsImpl_Factory()
    }
}

class FontManager

class FontManager_Factory private constructor() : StandInFactory<FontManager>({ FontManager() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = FontManager_Factory()
    }
}

class Logger

class Logger_Factory private constructor() : StandInFactory<Logger>({ Logger() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = Logger_Factory()
    }
}

class PreferenceUtil

class PreferenceUtil_Factory private constructor() : StandInFactory<PreferenceUtil>({ PreferenceUtil() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = PreferenceUtil_Factory()
    }
}

class TimeProvider

class TimeProvider_Factory private constructor() : StandInFactory<TimeProvider>({ TimeProvider() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = TimeProvider_Factory()
    }
}

class NavigationManager

class NavigationManager_Factory private constructor() : StandInFactory<NavigationManager>({ NavigationManager() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = NavigationManager_Factory()
    }
}

class ViewErrorHandler

class ViewErrorHandler_Factory private constructor() : StandInFactory<ViewErrorHandler>({ ViewErrorHandler() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = ViewErrorHandler_Factory()
    }
}

class WidgetAnimator

class WidgetAnimator_Factory private constructor() : StandInFactory<WidgetAnimator>({ WidgetAnimator() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = WidgetAnimator_Factory()
    }
}
