package card.bin

/**
 * Card networks told apart by BIN range in CardLookup; UnknownBrand is any number no range holds.
 */
sealed class CardBrand {
    object AmexBrand : CardBrand()
    object DinersBrand : CardBrand()
    object DiscoverBrand : CardBrand()
    object JcbBrand : CardBrand()
    object MasterCardBrand : CardBrand()
    object UnionPayBrand : CardBrand()
    object VisaBrand : CardBrand()
    object UnknownBrand : CardBrand()
}
