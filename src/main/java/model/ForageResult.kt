package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The payment method that tokenizing an EBT card creates.
 */
@Serializable
data class ForageResult(
    val ref: String,
    @SerialName("type") val cardType: String,
    val balance: BalanceDetails? = null,
    val card: Card? = null,
    @SerialName("customer_id") val customerId: String? = null,
)
