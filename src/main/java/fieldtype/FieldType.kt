package fieldtype

/**
 * What a secure input field holds.
 */
enum class FieldType {
    CARD_NUMBER,
}
