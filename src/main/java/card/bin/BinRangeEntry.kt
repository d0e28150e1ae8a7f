package card.bin

/**
 * One row of the BIN table: the six-digit BIN range, its brand, the PAN and CVC lengths the brand
 * issues there, and the rule a full PAN must pass.
 */
data class BinRangeEntry(
    val range: IntRange,
    val brand: CardBrand,
    val panLengths: List<Int>,
    val cvcLengths: List<Int>,
    val rule: PanRule,
)
