package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The tokenized EBT card of a payment method.
 */
@Serializable
data class Card(
    @SerialName("last_4") val last4: String,
    val state: String? = null,
    @SerialName("card_type") val cardType: String? = null,
    val created: String? = null,
    val token: String,
)
