/*
 * Renders the PIN field through a ReactUiHost fed the view managers exactly as they are handed to
 * React Native. It then reads what the field reports back from the JS calls the JsHost records.
 * Each event reaches JS as a call to RCTEventEmitter.receiveEvent with the view's tag, "sendEvent"
 * and a {name, data} object. Helpers pull the name and data out of that payload. The test follows
 * one field through the placeholder prop, typing, and the checkIsFocused and focus commands, in
 * that order, because focus state carries over between steps.
 */
package com.mirobex.reactnative.foragecomponents

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import androidx.core.view.descendants
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.material.textfield.TextInputEditText
import app.di2.SolsaRaModule
import app.di2.ViewManagersFactory
import jshost.JsHost
import jshost.ReactUiHost
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForagePinInputTextViewManagerTest {
    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    /**
     * Both Forage view managers go through proxyProvideViewManagers together with SolsaRaModule,
     * so view names resolve as they do in the app.
     */
    private val ui = ReactUiHost(context, // the view managers as the app component hands them to React Native
        ViewManagersFactory.proxyProvideViewManagers(SolsaRaModule(context), ForagePinInputTextViewManager(), ForagePanInputTextViewManager()))
    /**
     * attach binds the host to the context; every outgoing JS call is then kept in jsCalls in
     * order.
     */
    private val js = JsHost(listOf(ui.uiManager)).attach(context)

    /** The events views sent to JS: [tag, "sendEvent", {name, data}]. */
    private val events get() = js.jsCalls.filter { it.first == "RCTEventEmitter.receiveEvent" }.map { JSONArray(it.second) }

    /**
     * back = 1 selects the latest event and back = 2 the one before it; data becomes a Kotlin map,
     * or null when the event carries none.
     */
    private fun event(back: Int = 1) = events[events.size - back].getJSONObject(2).let { e ->
        e.getString("name") to e.optJSONObject("data")?.let { d -> d.keys().asSequence().associateWith { d.get(it) } }
    }

    @Test
    fun pinFieldTakesItsPlaceholderReportsStateAndAnswersCommands() {
        val tag = ui.createView("RCTForagePinInputText", JavaOnlyMap.of("placeholder", "EBT PIN"))
        val field = ui.view(tag) as ViewGroup
        // Placing the field in a started activity lets the focus request below take effect.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(field)
        val input = field.descendants.filterIsInstance<TextInputEditText>().single()
        assertEquals("EBT PIN", input.hint)

        // Typing two digits must report a valid but incomplete, unfocused field.
        input.setText("12")
        assertEquals(tag to "sendEvent", events.last().let { it.getInt(0) to it.getString(1) })
        assertEquals("OnState" to mapOf("isFocused" to false, "isBlurred" to true, "isEmpty" to false, "isValid" to true, "isComplete" to false), event())

        ui.command(tag, "checkIsFocused")
        assertEquals("OnCheckFocus" to mapOf("hasFocus" to false), event())

        ui.command(tag, "focus")
        // The focus command may post its work to the main looper, so it is drained before the
        // events are read.
        shadowOf(Looper.getMainLooper()).idle()
        // OnFocus is expected second to last, meaning one further event follows it.
        assertEquals("OnFocus" to null, event(2))
        ui.command(tag, "checkIsFocused")
        assertEquals("OnCheckFocus" to mapOf("hasFocus" to true), event())
    }
}
