package element

/**
 * The state of a Forage input element that its view manager reads.
 */
class ElementState(private val focused: Boolean) {
    fun hasFocus(): Boolean = focused
}
