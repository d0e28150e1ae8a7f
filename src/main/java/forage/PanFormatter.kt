package forage

/**
 * Each space-separated group in the format sets one group length. Digits past the last group are
 * dropped. For example, "#### ####" applied to "123456" gives "1234 56".
 */
fun createFormatter(format: String): (String) -> String {
    val groupLengths = format.split(" ").map { it.length }
    return { raw ->
        groupLengths.fold(Pair(emptyList<String>(), 0)) { (groups, offset), len ->
            val start = offset.coerceAtMost(raw.length)
            val end = (offset + len).coerceAtMost(raw.length)
            val group = raw.substring(start, end)
            Pair(groups + group, offset + len)
        }.first.joinToString(" ").trim()
    }
}

val FORMAT_DEFAULT = createFormatter("#### #### #### #### ###")
val FORMAT_16 = createFormatter("#### #### #### ####")
val FORMAT_18 = createFormatter("###### #### ##### ## #")
val FORMAT_19 = createFormatter("###### #### #### ### ##")

/**
 * Groups PAN digits with spaces according to the detected brand's PAN length.
 */
fun formatPan(digits: String): String {
    val brand = payment.detectBrand(digits)
    return when (brand?.panLength) {
        16 -> FORMAT_16
        18 -> FORMAT_18
        19 -> FORMAT_19
        else -> FORMAT_DEFAULT
    }.invoke(digits)
}

fun countSpaces(pos: Int, str: String): Int =
    str.substring(0, pos.coerceAtMost(str.length))
        .count { it == ' ' }

/**
 * For example, cursor 5 in "12345" reformatted to "1234 5" has 0 spaces before it in the old text
 * and 1 in the new, so it moves to 6.
 */
fun adjustCursor(pos: Int, oldPrettyText: String, newPrettyText: String): Int {
    val oldSpaces = countSpaces(pos, oldPrettyText)
    val newSpaces = countSpaces(pos, newPrettyText)

    // prevent cursor from going beyond the end of the string
    return (pos + (newSpaces - oldSpaces)).coerceAtMost(newPrettyText.length)
}

/**
 * Remove non-digit characters from a string
 */
fun stripNonDigits(input: String): String = input.replace("\\D".toRegex(), "")

/**
 * Truncate PAN to the detected brand's length, or to 19 digits if no brand is detected
 */
fun truncateToPanLength(digits: String): String {
    val brand = payment.detectBrand(digits)
    // 19 matches the digit count of FORMAT_DEFAULT.
    val maxDigits = brand?.panLength ?: 19
    return digits.take(maxDigits)
}
