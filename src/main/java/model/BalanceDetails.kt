package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The balance stored with a payment method or a receipt, with the time it was last updated.
 */
@Serializable
data class BalanceDetails(
    val snap: String,
    @SerialName("non_snap") val nonSnap: String,
    val updated: String,
)
