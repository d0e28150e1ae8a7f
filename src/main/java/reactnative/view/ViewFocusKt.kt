/*
 * View extensions that hold back work until a view has focus or a focusable view in its tree, by
 * re-posting to the view's message queue each time the condition is not yet met. showKeyboard
 * chains both waits before asking the input method manager to show the keyboard.
 */
package reactnative.view

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.requestFocusThen(block: () -> Unit) {
  runWhenFocused(block)
}

fun View.firstFocusable(): View? {
  return firstFocusableOf()
}

// Requests focus and re-posts until the view has it, then runs the block.
fun View.runWhenFocused(block: () -> Unit) {
  when {
    // The block is posted even when focus is already held, so it never runs synchronously inside
    // the caller.
    hasFocus() -> post { block() }
    else -> {
      requestFocus()
      // awaitFocus re-enters runWhenFocused, so requestFocus is called again on each retry.
      post { awaitFocus(block) }
    }
  }
}

fun View.awaitFocus(block: () -> Unit) {
  runWhenFocused { block() }
}

// Re-posts until the view has a focusable descendant, then runs the block.
fun View.runWhenFocusable(block: () -> Unit) {
  when {
    firstFocusableOf() != null -> post { block() }
    else -> {
      post { awaitFocusable(block) }
    }
  }
}

fun View.awaitFocusable(block: () -> Unit) {
  runWhenFocusable { block() }
}

fun View.requestFocusWhenReady() {
  runWhenFocusable {
    requestFocus()
  }
}

fun View.firstFocusableOf(): View? {
  // The focusables list can include the view itself when it is focusable, so the first entry may
  // be this view rather than a child.
  return getFocusables(View.FOCUS_DOWN)?.firstOrNull()
}

fun View.hideKeyboard() {
  val inputMethodManager = (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
  inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
}

fun View.showKeyboard() {
  runWhenFocusable {
    requestFocusThen {
      val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.showSoftInput(firstFocusable(), 0)
    }
  }
}
