/*
 * Builds a JsHost around a single DebugModule and expects its crash method to throw straight out
 * of the bridge call, carrying the exact message the module sets.
 */
package com.mirobex.reactnative.debug

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.facebook.react.bridge.ReactApplicationContext
import jshost.JsHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebugModuleTest {
    @Test
    fun crashThrowsOutOfTheBridgeCall() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val host = JsHost(listOf(DebugModule(context)))

        // assertThrows accepts any Exception subtype; only the message is then compared.
        val crash = assertThrows(Exception::class.java) { host.call("DebugModule", "crash") }

        assertEquals("Native crash triggered by Novus (RN) module!", crash.message)
    }
}
