/*
 * Reformats an EditText as a spaced card number after each edit. It strips non-digits, truncates
 * to the brand's length, regroups the digits, writes them back, restores the cursor and passes the
 * formatted text to the callback.
 */
package forage

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class PanTextWatcher(private val editText: EditText) : TextWatcher {
    private var updating = false
    private var callback: ((String) -> Unit)? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

    override fun afterTextChanged(editable: Editable) = runGuarded {
        val originalCursor = editText.selectionEnd
        val originalText = editable.toString()
        val cleaned = stripNonDigits(originalText)
        val trimmed = truncateToPanLength(cleaned)
        val pretty = formatPan(trimmed)

        // This replace re-enters afterTextChanged, and runGuarded drops that nested call.
        editable.replace(0, editable.length, pretty)
        // For example, with old text 41111, cursor 5 and pretty 4111 1, one space is added before
        // the cursor, so the cursor moves to 6.
        editText.setSelection(
            adjustCursor(originalCursor, originalText, pretty)
        )
        callback?.invoke(pretty)
    }

    fun setCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    // Skips re-entrant calls caused by the watcher's own edits
    fun runGuarded(block: () -> Unit) {
        if (updating) return
        updating = true
        block()
        updating = false
    }
}
