/*
 * Formats a card number by its brand and digit count. mask strips non-digits, asks CardLookup for
 * the brand, then takes a PanFormat from formatCache, the brand's overrides or the length
 * defaults, in that order. It returns the input unchanged if none of them has an entry.
 */
package card.bin

object PanMasker {

    /**
     * In every entry the PanFormat arguments add up to the length key, such as Amex 15 as 4+6+5;
     * JcbBrand and UnknownBrand have no entry and fall through to defaultFormats.
     */
    val overrides: Map<CardBrand, Map<Int, PanFormat>> = mapOf(
        CardBrand.AmexBrand to mapOf(15 to PanFormat(4, 6, 5)),
        CardBrand.DinersBrand to mapOf(
            14 to PanFormat(4, 6, 4),
            15 to PanFormat(4, 6, 5),
            16 to PanFormat(4, 4, 4, 4),
            17 to PanFormat(4, 4, 4, 5),
            18 to PanFormat(4, 4, 4, 6),
            19 to PanFormat(4, 4, 4, 4, 3)
        ),
        CardBrand.DiscoverBrand to mapOf(
            16 to PanFormat(4, 4, 4, 4),
            17 to PanFormat(4, 4, 4, 4, 1),
            18 to PanFormat(4, 4, 4, 4, 2),
            19 to PanFormat(4, 4, 4, 4, 3)
        ),
        CardBrand.MasterCardBrand to mapOf(
            12 to PanFormat(4, 4, 4),
            13 to PanFormat(4, 4, 5),
            14 to PanFormat(4, 6, 4),
            15 to PanFormat(4, 6, 5),
            16 to PanFormat(4, 4, 4, 4),
            17 to PanFormat(4, 4, 4, 5),
            18 to PanFormat(4, 4, 4, 6),
            19 to PanFormat(4, 4, 4, 4, 3)
        ),
        CardBrand.UnionPayBrand to mapOf(
            16 to PanFormat(4, 4, 4, 4),
            17 to PanFormat(4, 4, 4, 5),
            18 to PanFormat(4, 4, 4, 6),
            19 to PanFormat(6, 13)
        ),
        CardBrand.VisaBrand to mapOf(
            16 to PanFormat(4, 4, 4, 4)
        )
    )

    val defaultFormats: Map<Int, PanFormat> = mapOf(
        12 to PanFormat(4, 4, 4),
        13 to PanFormat(4, 4, 5),
        14 to PanFormat(4, 6, 4),
        15 to PanFormat(4, 6, 5),
        16 to PanFormat(4, 4, 4, 4),
        17 to PanFormat(4, 4, 4, 5),
        18 to PanFormat(4, 4, 4, 6),
        19 to PanFormat(4, 4, 4, 4, 3)
    )

    /**
     * Lookup is per brand, then per length, so a cached map that lacks a length still falls back
     * to overrides.
     */
    val formatCache = mutableMapOf<CardBrand, Map<Int, PanFormat>>()

    fun mask(pan: String): String {
        val digits = pan.digitsOnly()
        val brand = CardLookup.brandOf(digits)
        // Cached formats first, then the brand's own formats, then the defaults by length
        val format = formatCache[brand]?.get(digits.length)
            ?: overrides[brand]?.get(digits.length)
            ?: defaultFormats[digits.length]
        // Lengths below 12 or above 19 find no format unless the cache or an override covers them,
        // and the original string is returned with its separators.
        return format?.format(digits) ?: pan
    }
}
