/*
 * Event filter that accepts app data events carrying either a pre-payment or a payment analytics
 * event, and rejects any other data.
 */
package app.payment.events

import events.AppDataEvent
import events.AppEvent
import events.EventFilter

class PaymentEventFilter : EventFilter {
    /**
     * PrePaymentEvent does not extend PaymentEvent, so it needs its own branch to be matched.
     */
    override suspend fun matches(event: AppEvent): Boolean =
        when (event) {
            is AppDataEvent ->
                when (event.data) {
                    is PrePaymentEvent -> true
                    is PaymentEvent -> true
                    else -> false
                }
        }
}
