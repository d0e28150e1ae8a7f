// Stand-in for the Rokt placement SDK's public types (ad SDK, renamed here; not served): types only, so its bundled
// Dagger components (src/main/java/com/raltetia) compile. Nothing in the app starts Rokt.
package com.raltetia.roktsdk

import android.content.Context
import android.widget.FrameLayout
import com.raltetia.roktsdk.internal.util.WidgetAnimator
import com.raltetia.roktsdk.internal.viewmodel.RoktWidgetViewModel

object Rokt {
    /** Told of placement events. */
    interface RoktEventCallback
}

/** The view a placement is shown in. */
class Widget(context: Context) : FrameLayout(context) {
    var roktWidgetViewModel: RoktWidgetViewModel? = null
    var widgetAnimator: WidgetAnimator? = null
}

object Widget_MembersInjector {
    @JvmStatic
    fun injectRoktWidgetViewModel(instance: Widget, value: RoktWidgetViewModel) {
        instance.roktWidgetViewModel = value
    }

    @JvmStatic
    fun injectWidgetAnimator(instance: Widget, value: WidgetAnimator) {
        instance.widgetAnimator = value
    }
}
