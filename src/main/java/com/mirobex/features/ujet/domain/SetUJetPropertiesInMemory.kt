/*
 * Copies a UJetData into a UJetParameters snapshot and keeps it in a single companion-object field
 * shared by every instance. Other code in the module can read the field, but only execute can
 * write it. It is null until execute first runs, and each call replaces the previous snapshot.
 */
package com.mirobex.features.ujet.domain

class SetUJetPropertiesInMemory {

    fun execute(ujetData: UJetData) {
        parameters = ujetData.run {
            // Arguments are passed by position, so reordering parameters in UJetParameters or in
            // this call would silently swap same-typed values such as orderId and orderStatus.
            UJetParameters(identifier,
                name,
                email,
                phoneNumber,
                serviceUrl,
                orderId,
                orderStatus,
                ordersCount,
                userIsNewbie,
                fulfillmentType,
                fulfillmentOption,
                completedAt,
                orderEtaTo)
        }
    }

    data class UJetParameters(val identifier: String,
                              val name: String,
                              val email: String,
                              val phoneNumber: String,
                              val serviceUrl: String,
                              val orderId: String?,
                              val orderStatus: String?,
                              val ordersCount: Double?,
                              val userIsNewbie: Boolean?,
                              val fulfillmentType: String?,
                              val fulfillmentOption: String?,
                              val completedAt: Double?,
                              val orderEtaTo: Double?)

    companion object {
        /**
         * Because this lives in the companion object, every SetUJetPropertiesInMemory instance
         * reads and overwrites this same field.
         */
        internal var parameters: UJetParameters? = null
            private set
    }
}
