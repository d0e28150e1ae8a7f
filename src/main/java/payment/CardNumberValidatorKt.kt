/*
 * Classifies a card number by finding the first CardBrand whose iin prefixes it, then comparing
 * its length with that brand's panLength. isValid holds only when a brand matches and the length
 * equals panLength exactly.
 */
package payment

fun isUnknownBrand(cardNumber: String): Boolean {
    val brand = detectBrand(cardNumber)

    return brand === null
}

fun isValid(cardNumber: String): Boolean {
    val tooShort: Boolean = isTooShortForBrand(cardNumber)
    val tooLong: Boolean = isTooLongForBrand(cardNumber)
    return !tooShort && !tooLong
}

/**
 * This check uses a fixed minimum and ignores the brand; "12345" gives true.
 */
fun isTooShort(cardNumber: String): Boolean = cardNumber.length < 6

fun detectBrand(cardNumber: String): CardBrand? {
    // Brands are tried in declaration order, so an earlier brand whose iin is a prefix wins.
    return CardBrand.values().firstOrNull { cardNumber.startsWith(it.iin) }
}

fun isTooLongForBrand(cardNumber: String): Boolean {
    // An unmatched number counts as too long, so isValid rejects it.
    val brand: CardBrand = detectBrand(cardNumber) ?: return true

    return cardNumber.length > brand.panLength
}

fun isTooShortForBrand(cardNumber: String): Boolean {
    val brand: CardBrand = detectBrand(cardNumber) ?: return true

    return cardNumber.length < brand.panLength

}
