// Stand-in for the Forage Android SDK's ForagePINEditText (the SDK is not served): a row holding
// one 4-digit secure input that reports its state, focus and blur to the listeners set on it.
package com.joinforage.forage.android.ui

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import app.payment.form.FieldState
import com.google.android.material.R
import com.verygoodsecurity.vgscollect.widget.VGSEditText
import element.ElementState
import forage.ElementStateProvider

/**
 * In this stub the PIN stays in a local VGS field and its state is worked out here: an empty entry
 * counts as valid, and complete means exactly four characters. The change listener fires after
 * every edit and again after each focus or blur callback.
 */
class ForagePINEditText(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr), ElementStateProvider {

    private val input = VGSEditText(ContextThemeWrapper(context, R.style.Theme_MaterialComponents_Light)).apply {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf(InputFilter.LengthFilter(PIN_LENGTH))
    }
    private var onChange: (FieldState) -> Unit = {}
    private var onFocus: () -> Unit = {}
    private var onBlur: () -> Unit = {}

    init {
        addView(input)
        input.doAfterTextChanged { onChange(fieldState()) }
        input.setOnFocusChangeListener { _, focused ->
            if (focused) onFocus() else onBlur()
            onChange(fieldState())
        }
    }

    private fun fieldState(): FieldState {
        val length = input.length()
        return FieldState(
            isFocused = input.hasFocus(),
            isBlurred = !input.hasFocus(),
            isEmpty = length == 0,
            isValid = input.text.toString().all { it.isDigit() },
            isComplete = length == PIN_LENGTH,
        )
    }

    fun setOnChangeEventListener(listener: (FieldState) -> Unit) {
        onChange = listener
    }

    fun setOnFocusEventListener(listener: () -> Unit) {
        onFocus = listener
    }

    fun setOnBlurEventListener(listener: () -> Unit) {
        onBlur = listener
    }

    override fun getElementState(): ElementState = ElementState(input.hasFocus())

    private companion object {
        const val PIN_LENGTH = 4
    }
}
