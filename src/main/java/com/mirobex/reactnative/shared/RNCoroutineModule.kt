/*
 * Base for native modules that launch coroutines on the main thread and cancel them all when the
 * module is invalidated.
 */
package com.mirobex.reactnative.shared

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class RNCoroutineModule(
    context: ReactApplicationContext
) : ReactContextBaseJavaModule(context) {
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings; immediate runs without
     * redispatch when already on main.
     */
    val moduleScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val reactContext: ReactApplicationContext
        get() = reactApplicationContext

    override fun invalidate() {
        super.invalidate()
        // After this the scope accepts no new work, so later launches do nothing.
        moduleScope.cancel()
    }
}
