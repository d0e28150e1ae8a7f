package com.mirobex.reactnative.foragecomponents

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import androidx.core.view.descendants
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.material.textfield.TextInputEditText
import jshost.ReactUiHost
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
    private val ui = ReactUiHost(context, listOf(ForagePinInputTextViewManager(), ForagePanInputTextViewManager()))

    private fun event(index: Int = ui.events.lastIndex) = ui.events[index].body!!.let { it.getString("name") to it.getMap("data")?.toHashMap() }

    @Test
    fun pinFieldTakesItsPlaceholderReportsStateAndAnswersCommands() {
        val tag = ui.createView("RCTForagePinInputText", JavaOnlyMap.of("placeholder", "EBT PIN"))
        val field = ui.view(tag) as ViewGroup
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(field)
        val input = field.descendants.filterIsInstance<TextInputEditText>().single()
        assertEquals("EBT PIN", input.hint)

        input.setText("12")
        assertEquals(tag, ui.events.last().tag)
        assertEquals("sendEvent", ui.events.last().name)
        assertEquals("OnState" to hashMapOf<String, Any>("isFocused" to false, "isBlurred" to true, "isEmpty" to false, "isValid" to true, "isComplete" to false), event())

        ui.command(tag, "checkIsFocused")
        assertEquals("OnCheckFocus" to hashMapOf<String, Any>("hasFocus" to false), event())

        ui.command(tag, "focus")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("OnFocus" to null, event(ui.events.size - 2))
        ui.command(tag, "checkIsFocused")
        assertEquals("OnCheckFocus" to hashMapOf<String, Any>("hasFocus" to true), event())
    }
}
