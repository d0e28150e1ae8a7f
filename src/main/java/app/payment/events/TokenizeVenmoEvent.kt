/*
 * Analytics events for Venmo tokenization, covering start, finish, cancel and failure. Venmo is
 * fixed as the system in the base, so each outcome that takes no arguments is a singleton object.
 */
package app.payment.events

import app.payment.PaymentSystem

sealed class TokenizeVenmoEvent : PaymentEvent {
    override val paymentSystem: PaymentSystem
        get() = PaymentSystem.Venmo

    object TokenizeVenmoStart : TokenizeVenmoEvent() {
        override val name = "gp_tokenize_venmo_start"
        override val properties
            get() = baseProperties()
    }

    object TokenizeVenmoFinish : TokenizeVenmoEvent() {
        override val name = "gp_tokenize_venmo_finish"
        override val properties
            get() = baseProperties()
    }

    /**
     * A user cancel is reported apart from Failed and has no error fields.
     */
    object TokenizeVenmoCanceled : TokenizeVenmoEvent() {
        override val name = "gp_tokenize_venmo_canceled"
        override val properties
            get() = baseProperties()
    }

    /**
     * Failure properties use the same keys as the other tokenization failures; only the event name
     * and system differ.
     */
    data class Failed(
        val errorCode: Int,
        val errorMessage: String
    ) : TokenizeVenmoEvent() {
        override val name = "gp_tokenize_venmo_failed"
        override val properties
            get() = baseProperties() +
                    ("param_error_braintree" to errorMessage) +
                    ("param_error_code" to errorCode)
    }
}
