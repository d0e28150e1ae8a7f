package app.payment.form

/**
 * The state a secure input field reports on every change.
 */
data class FieldState(
    val isFocused: Boolean,
    val isBlurred: Boolean,
    val isEmpty: Boolean,
    val isValid: Boolean,
    val isComplete: Boolean,
)
