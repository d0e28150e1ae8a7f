/*
 * A React Native view manager. createView builds a ForagePanEditText and wires its text watcher
 * and focus changes to send field-state events to JS. It also stores the view in
 * ForageClient.cardNumberField.
 */
package com.mirobex.reactnative.foragecomponents

import app.forage.api.ForageClient
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import forage.ForagePanEditText
import reactnative.view.OnBlurEvent
import reactnative.view.OnFocusEvent
import reactnative.view.toViewState

/**
 * The EBT card-number field. The last field created is the one ForageClient tokenizes.
 */
class ForagePanInputTextViewManager : ForageViewManager<ForagePanEditText>() {
  override fun getName(): String = "RCTForagePanInputText"

  @Suppress("unused")
  @ReactProp(name = "placeholder")
  fun setPlaceholder(view: ForagePanEditText, placeholder: String?) {
    // The placeholder goes to the inner EditText's hint; null clears it.
    view.input.hint = placeholder
  }

  override fun createView(context: ThemedReactContext): ForagePanEditText =
    ForagePanEditText(context).apply {
      // id is read when the event fires, so each event carries the id the view has at that time.
      watcher.setCallback { sendEvent(context, id, fieldState().toViewState()) }
      // A focus change sends two events in order: first the focus or blur event, then the
      // refreshed field state.
      input.setOnFocusChangeListener { _, focused ->
        sendEvent(context, id, if (focused) OnFocusEvent else OnBlurEvent)
        sendEvent(context, id, fieldState().toViewState())
      }
      ForageClient.cardNumberField = this
    }
}
