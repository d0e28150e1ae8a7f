/*
 * Declares the one-method check that card entries apply to digit strings.
 */
package card.bin

fun interface PanRule {

    fun matches(pan: String): Boolean

    infix fun combine(other: PanRule): PanRule = StackedRule(this, other)
}
