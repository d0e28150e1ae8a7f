/*
 * Analytics events for PayPal tokenization, with a cancel event alongside start, finish and
 * failure. The system is fixed to PayPal in the base, so each outcome that takes no arguments is a
 * singleton object.
 */
package app.payment.events

import app.payment.PaymentSystem

sealed class TokenizePayPalEvent : PaymentEvent {
    override val paymentSystem: PaymentSystem
        get() = PaymentSystem.PayPal

    object TokenizePayPalStart : TokenizePayPalEvent() {
        override val name = "gp_tokenize_paypal_start"
        override val properties
            get() = baseProperties()
    }

    object TokenizePayPalFinish : TokenizePayPalEvent() {
        override val name = "gp_tokenize_paypal_finish"
        override val properties
            get() = baseProperties()
    }

    /**
     * Cancel is its own event, separate from Failed, so it carries no error code or message.
     */
    object TokenizePayPalCanceled : TokenizePayPalEvent() {
        override val name = "gp_tokenize_paypal_canceled"
        override val properties
            get() = baseProperties()
    }

    /**
     * Only failures carry data: the message goes under param_error_braintree and the code under
     * param_error_code, both after the base entry.
     */
    data class Failed(
        val errorCode: Int,
        val errorMessage: String
    ) : TokenizePayPalEvent() {
        override val name = "gp_tokenize_paypal_failed"
        override val properties
            get() = baseProperties() +
                    ("param_error_braintree" to errorMessage) +
                    ("param_error_code" to errorCode)
    }
}
