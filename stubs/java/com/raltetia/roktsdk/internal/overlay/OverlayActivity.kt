// Stand-in for the Rokt placement SDK's overlay screens (ad SDK, renamed here; not served): the activity type and
// the injector its widget component calls. Nothing starts these screens.
package com.raltetia.roktsdk.internal.overlay

import android.app.Activity
import com.raltetia.roktsdk.internal.util.WidgetAnimator
import com.raltetia.roktsdk.internal.viewmodel.RoktWidgetViewModel

open class OverlayActivity : Activity() {
    var roktWidgetViewModel: RoktWidgetViewModel? = null
    var widgetAnimator: WidgetAnimator? = null
}

object OverlayActivity_MembersInjector {
    @JvmStatic
    fun injectRoktWidgetViewModel(instance: OverlayActivity, value: RoktWidgetViewModel) {
        instance.roktWidgetViewModel = value
    }

    @JvmStatic
    fun injectWidgetAnimator(instance: OverlayActivity, value: WidgetAnimator) {
        instance.widgetAnimator = value
    }
}
