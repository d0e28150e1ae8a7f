/*
 * Chat session parameters returned as a Response. The non-null fields are required, while the
 * nullable ones are optional. Numeric values are typed as Double rather than Int or Long.
 */
package com.mirobex.reactnative.ujet

import bridge.Response

data class UJetParams(
    val preferredLanguage: String,
    val menuKey: String?,
    val serviceUrl: String,
    val identifier: String,
    val name: String,
    val email: String,
    val phoneNumber: String,
    val orderEtaTo: Double?,
    val orderId: String?,
    val orderStatus: String?,
    val ordersCount: Double?,
    val userIsNewbie: Boolean?,
    val fulfillmentType: String?,
    val fulfillmentOption: String?,
    val completedAt: Double?,
) : Response
