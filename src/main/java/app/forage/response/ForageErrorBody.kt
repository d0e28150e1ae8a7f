package app.forage.response

import kotlinx.serialization.Serializable

/**
 * One error the EBT API returns: its code (blank for a request the API could not take), a message
 * and the details shown to the user.
 */
@Serializable
data class ForageErrorBody(
    val code: String = "",
    val message: String = "",
    val details: String = "",
)
