/*
 * Holds the user and order details that are handed to SetUJetPropertiesInMemory.execute.
 */
package com.mirobex.features.ujet.domain

/**
 * The five String fields are required and the rest may be null; SetUJetPropertiesInMemory copies
 * every field except preferredLanguage and menuKey.
 */
data class UJetData(val preferredLanguage: String?,
                    val menuKey: String?,
                    val identifier: String,
                    val name: String,
                    val email: String,
                    val phoneNumber: String,
                    val serviceUrl: String,
                    val orderEtaTo: Double?,
                    val orderId: String?,
                    val orderStatus: String?,
                    val ordersCount: Double?,
                    val userIsNewbie: Boolean?,
                    val fulfillmentType: String?,
                    val fulfillmentOption: String?,
                    val completedAt: Double?)
