package fieldstate

import fieldtype.FieldType

/**
 * The state of one secure input field: what it holds and whether the entry is complete.
 */
class FieldState(
    val fieldType: FieldType?,
    val value: String?,
    var isComplete: Boolean = false,
)

/**
 * The name and value a complete field hands to its data listeners.
 */
data class FieldData(val fieldType: FieldType?, val value: String?)

/**
 * A complete field with a non-blank value.
 */
val FieldState.isValid: Boolean
    get() = isComplete && !value.isNullOrBlank()

val FieldState.isCardNumber: Boolean
    get() = fieldType == FieldType.CARD_NUMBER

fun FieldState.toFieldData(): FieldData = FieldData(fieldType, value)
