// Stand-in for Snap Kit's activities and app lifecycle observer (Snap Kit is not served): the
// OAuth redirect activities get their chat client injected by the kit's component; the observer
// reports the kit's start once the app is created.
package com.snapchat.kit.sdk

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import skate.SnapKitInitReporter

open class NorsaVelActivity : Activity() {
    @JvmField
    var chatClient: Any? = null
}

open class SnapCFSActivity : Activity() {
    @JvmField
    var chatClient: Any? = null

    @JvmField
    var loginStateController: Any? = null
}

class NorsaVelAppLifecycleObserver(private val initReporter: SnapKitInitReporter) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        initReporter.reportInit()
    }
}
