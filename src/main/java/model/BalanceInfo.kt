package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The balance of an EBT card as a balance check returns it.
 */
@Serializable
data class BalanceInfo(
    val snap: String,
    @SerialName("non_snap") val nonSnap: String,
)
