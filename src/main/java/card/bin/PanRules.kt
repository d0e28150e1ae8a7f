package card.bin

/**
 * A PAN that is not empty and holds digits only.
 */
object BaseRule : PanRule {
    override fun matches(pan: String): Boolean = pan.isNotEmpty() && pan.all(Char::isDigit)
}

/**
 * The Luhn (mod 10) check digit: doubling every second digit from the right, the digit sum ends in 0.
 */
object LuhnRule : PanRule {
    override fun matches(pan: String): Boolean =
        pan.reversed().withIndex().sumOf { (i, c) ->
            val d = c.digitToInt()
            if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        } % 10 == 0
}

/**
 * Both rules must match; the second is not asked when the first fails.
 */
class StackedRule(private val first: PanRule, private val second: PanRule) : PanRule {
    override fun matches(pan: String): Boolean = first.matches(pan) && second.matches(pan)
}
