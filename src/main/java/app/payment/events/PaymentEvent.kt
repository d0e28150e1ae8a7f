/*
 * Base type for payment analytics events. baseProperties builds the shared param_payment_system
 * entry from the system's name.
 */
package app.payment.events

import analytics.AnalyticsEvent
import app.payment.PaymentSystem

interface PaymentEvent : AnalyticsEvent {
    val paymentSystem: PaymentSystem

    fun baseProperties(): Map<String, Any> =
        mapOf("param_payment_system" to paymentSystem.name)
}
