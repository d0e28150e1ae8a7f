package forage

import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import app.payment.form.FieldState
import element.ElementState
import payment.isTooShort
import payment.isUnknownBrand
import payment.isValid

/**
 * The EBT card-number field: digits grouped as the card's state formats them by PanTextWatcher,
 * with the Forage logo under them.
 */
class ForagePanEditText(context: Context) : LinearLayout(context), ElementStateProvider {
    val input = EditText(context).apply { inputType = InputType.TYPE_CLASS_PHONE } // a digit pad that takes the spaces
    val watcher = PanTextWatcher(input)

    /** The digits typed, without the grouping spaces. */
    val cardNumber: String
        get() = stripNonDigits(input.text.toString())

    init {
        orientation = VERTICAL
        addView(input)
        addView(createForageLogo(context))
        input.addTextChangedListener(watcher)
    }

    /**
     * A number is valid while its first six digits name a known state, and complete when it has
     * that state's length.
     */
    fun fieldState(): FieldState {
        val digits = cardNumber
        return FieldState(
            isFocused = input.hasFocus(),
            isBlurred = !input.hasFocus(),
            isEmpty = digits.isEmpty(),
            isValid = isTooShort(digits) || !isUnknownBrand(digits),
            isComplete = isValid(digits),
        )
    }

    override fun getElementState(): ElementState = ElementState(input.hasFocus())
}
