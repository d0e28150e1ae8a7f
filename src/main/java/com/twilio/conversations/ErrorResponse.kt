/*
 * Serializable error payload where absent fields decode to an empty message, a zero code and null
 * params.
 */
package com.twilio.conversations

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(
    val message: String = "",
    val code: Int = 0,
    val params: Params? = null,
)
