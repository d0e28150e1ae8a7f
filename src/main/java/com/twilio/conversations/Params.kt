/*
 * Serializable error parameters holding an optional auth_service_code, which stays null when
 * absent.
 */
package com.twilio.conversations

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Params(
    @SerialName("auth_service_code")
    val authServiceCode: Int? = null,
)
