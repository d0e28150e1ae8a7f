/*
 * Serializable data holder that carries a single token string.
 */
package com.mirobex.features.ujet.domain

import kotlinx.serialization.Serializable

@Serializable
data class UJetTokenResponse(
    val token: String,
)
