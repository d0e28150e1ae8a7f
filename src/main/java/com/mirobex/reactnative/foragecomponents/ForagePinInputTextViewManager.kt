/*
 * Exposes ForagePINEditText to React Native as a native component. createView builds the field,
 * sizes its first child, centers the inner VGSEditText and forwards change, focus and blur events
 * through the inherited sendEvent, tagged with the view's id. The placeholder prop sets the hint
 * on the first TextInputEditText found among the descendants.
 */
package com.mirobex.reactnative.foragecomponents

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.descendants
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.material.textfield.TextInputEditText
import com.joinforage.forage.android.ui.ForagePINEditText
import com.verygoodsecurity.vgscollect.widget.VGSEditText
import com.facebook.react.uimanager.annotations.ReactProp
import reactnative.view.OnBlurEvent
import reactnative.view.OnFocusEvent
import reactnative.view.R
import reactnative.view.toViewState

class ForagePinInputTextViewManager : ForageViewManager<ForagePINEditText>() {
  /**
   * JavaScript looks up the native component by this name.
   */
  override fun getName(): String = "RCTForagePinInputText"

  @Suppress("unused")
  @ReactProp(name = "placeholder")
  fun setPlaceholder(view: ForagePINEditText, placeholder: String?) {
    // The hint goes on the first TextInputEditText among the view's descendants. If there is none, the
    // placeholder is ignored.
    val editText = view
      .descendants
      .firstOrNull { it is TextInputEditText } as? TextInputEditText

    editText?.hint = placeholder
  }

  override fun createView(context: ThemedReactContext): ForagePINEditText {
    // Fills the parent's width, with the height taken from pin_layout_height.
    val pinInput = ForagePINEditText(context, null, R.attr.tokenizeForagePinInputViewStyle).apply {
      layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        context.resources.getDimensionPixelSize(R.dimen.pin_layout_height),
      )

      // The id is read when the listener fires, so events carry the id React assigned after
      // creation.
      setOnChangeEventListener { state ->
        sendEvent(context, id, state.toViewState())
      }

      setOnFocusEventListener {
        sendEvent(context, id, OnFocusEvent)
      }

      setOnBlurEventListener {
        sendEvent(context, id, OnBlurEvent)
      }
    }

    /**
     * Set the sizes of the underlying input and group container for the PIN code
     */
    val childAt = pinInput.getChildAt(0)
    // The first child is pin_input_width wide, wraps its content height and is centered within the
    // row.
    val params = LinearLayout.LayoutParams(
      context.resources.getDimensionPixelSize(R.dimen.pin_input_width),
      ViewGroup.LayoutParams.WRAP_CONTENT,
    ).apply {
      gravity = Gravity.CENTER
    }
    childAt.layoutParams = params

    // If no VGSEditText is present, the cast yields null and nothing is centered.
    val view = pinInput
      .descendants
      .firstOrNull { it is VGSEditText } as VGSEditText?
    view?.setGravity(Gravity.CENTER)

    return pinInput
  }
}
