/*
 * Maps a card number to a brand by reading its first six digits as an integer and taking the first
 * range that contains it, searching cache before entries. brandOf and isValid both strip
 * non-digits before the search, and isValid then runs the matched entry's rule on the stripped
 * number. Because several ranges overlap, the order of the lists decides the brand.
 */
package card.bin

import card.bin.CardBrand.AmexBrand
import card.bin.CardBrand.DinersBrand
import card.bin.CardBrand.DiscoverBrand
import card.bin.CardBrand.JcbBrand
import card.bin.CardBrand.MasterCardBrand
import card.bin.CardBrand.UnionPayBrand
import card.bin.CardBrand.UnknownBrand
import card.bin.CardBrand.VisaBrand

object CardLookup {

    val panLengthRange = 3..4

    /**
     * Order matters here: ranges overlap and the first match wins, so 622200 resolves to Discover
     * rather than UnionPay, and 601150 to Discover rather than the Mastercard 560000..699999
     * range.
     */
    val entries: MutableList<BinRangeEntry> = mutableListOf(

        // American Express

        BinRangeEntry(340000..349999, AmexBrand, listOf(15), panLengthRange.toList(), BaseRule combine LuhnRule),
        BinRangeEntry(370000..379999, AmexBrand, listOf(15), panLengthRange.toList(), BaseRule combine LuhnRule),

        // Diners Club

        BinRangeEntry(300000..305999, DinersBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),
        BinRangeEntry(309500..309599, DinersBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),

        BinRangeEntry(360000..369999, DinersBrand, (14..19).toList(), listOf(3), BaseRule combine LuhnRule),

        BinRangeEntry(380000..399999, DinersBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),

        // Discover

        BinRangeEntry(601100..601199, DiscoverBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),
        BinRangeEntry(622126..622925, DiscoverBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),
        BinRangeEntry(624000..626999, DiscoverBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),
        BinRangeEntry(628200..628899, DiscoverBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),
        BinRangeEntry(640000..659999, DiscoverBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),

        // JCB

        BinRangeEntry(352800..358999, JcbBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),

        // UnionPay

        BinRangeEntry(620000..629999, UnionPayBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),
        BinRangeEntry(810000..819999, UnionPayBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),

        // Mastercard

        BinRangeEntry(222100..272099, MasterCardBrand, (16..16).toList(), listOf(3), BaseRule combine LuhnRule),
        BinRangeEntry(510000..559999, MasterCardBrand, (16..16).toList(), listOf(3), BaseRule combine LuhnRule),
        BinRangeEntry(500000..509999, MasterCardBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),
        BinRangeEntry(560000..699999, MasterCardBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),
        BinRangeEntry(675900..675999, MasterCardBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),
        BinRangeEntry(676770..676770, MasterCardBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),
        BinRangeEntry(676774..676774, MasterCardBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),

        // Visa

        BinRangeEntry(400000..499999, VisaBrand, (16..19).toList(), listOf(3), BaseRule combine LuhnRule),
    )

    /**
     * Entries added to this list are searched before entries, so they take precedence for any BIN
     * they cover.
     */
    var cache = mutableListOf<BinRangeEntry>()

    /**
     * Null or digit-free input becomes an empty string, matches no range and yields UnknownBrand;
     * "4111 1111 1111 1111" reduces to BIN 411111, which only the Visa range holds.
     */
    fun brandOf(pan: String?): CardBrand {
        return findEntry(pan.digitsOnly())?.brand ?: UnknownBrand
    }

    fun findEntry(cardNumber: String): BinRangeEntry? {
        return (cache + entries).firstOrNull { entry ->
            val cardNumberBin = leadingDigitsBin(cardNumber).toInt()
            cardNumberBin in entry.range
        }
    }

    /**
     * Numbers shorter than six digits are left-padded with zeros, so "4" becomes "000004", the
     * integer 4, which lies below every range and finds no entry.
     */
    fun leadingDigitsBin(pan: String): String {
        return if (pan.length < 6) pan.padStart(6, '0') else pan.take(6)
    }

    /**
     * Returns false when no range matches; otherwise the result is whatever the matched entry's
     * rule reports for the digits-only number.
     */
    fun isValid(pan: String?): Boolean {
        val panDigitsOnly = pan.digitsOnly()
        val entry: BinRangeEntry = findEntry(panDigitsOnly) ?: return false
        return entry.rule.matches(panDigitsOnly)
    }

}

/**
 * A null receiver gives an empty string rather than null.
 */
fun String?.digitsOnly(): String = this?.filter(Char::isDigit) ?: ""
