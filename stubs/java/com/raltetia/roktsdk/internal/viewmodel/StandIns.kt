// Stand-in for internal classes of the Rokt placement SDK (ad SDK, renamed here; not served) and their Dagger
// factories: plain types, so its bundled Dagger components compile. The factories take whatever the components
// hand them and make a plain object.
package com.raltetia.roktsdk.internal.viewmodel

import com.raltetia.roktsdk.internal.StandInFactory
import javax.inject.Provider

class FooterViewModel

class FooterViewModel_Factory private constructor() : StandInFactory<FooterViewModel>({ FooterViewModel() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = FooterViewModel_Factory()
    }
}

class RoktWidgetViewModel

class RoktWidgetViewModel_Factory private constructor() : StandInFactory<RoktWidgetViewModel>({ RoktWidgetViewModel() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = RoktWidgetViewModel_Factory()
    }
}
