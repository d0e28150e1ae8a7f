package model

import kotlinx.serialization.Serializable

/**
 * The delivery address of an EBT payment.
 */
@Serializable
data class Address(
    val city: String,
    val country: String,
    val line1: String? = null,
    val line2: String? = null,
    val zipcode: String,
    val state: String,
)
