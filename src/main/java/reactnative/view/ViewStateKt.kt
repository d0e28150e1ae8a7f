/*
 * Copies a form field's five state flags one for one into an OnStateEvent.
 */
package reactnative.view

import app.payment.form.FieldState

fun FieldState.toViewState(): OnStateEvent {
  return OnStateEvent(
    isFocused = isFocused,
    isBlurred = isBlurred,
    isEmpty = isEmpty,
    isValid = isValid,
    isComplete = isComplete,
  )
}
