package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The receipt of a captured EBT payment, with the card balance left after it.
 */
@Serializable
data class Receipt(
    @SerialName("ref_number") val refNumber: String,
    @SerialName("snap_amount") val snapAmount: String,
    @SerialName("ebt_cash_amount") val ebtCashAmount: String,
    @SerialName("other_amount") val otherAmount: String,
    @SerialName("sales_tax_applied") val salesTaxApplied: String,
    val balance: BalanceDetails,
    @SerialName("last_4") val last4: String,
    val message: String,
    @SerialName("transaction_type") val transactionType: String,
    val created: String,
)
