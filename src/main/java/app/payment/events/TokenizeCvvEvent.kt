/*
 * Analytics events for tokenizing a card security code, reported under the credit card system just
 * as card tokenization is.
 */
package app.payment.events

import app.payment.PaymentSystem

sealed class TokenizeCvvEvent : PaymentEvent {
    /**
     * The shared fixed system lets the start and finish markers be singleton objects.
     */
    override val paymentSystem: PaymentSystem
        get() = PaymentSystem.CreditCard

    object TokenizeCvvStart : TokenizeCvvEvent() {
        override val name = "gp_tokenize_cvv_start"
        override val properties
            get() = baseProperties()
    }

    object TokenizeCvvFinish : TokenizeCvvEvent() {
        override val name = "gp_tokenize_cvv_finish"
        override val properties
            get() = baseProperties()
    }

    /**
     * These failures differ from card tokenization failures only by event name; the property keys
     * are the same.
     */
    data class Failed(
        val errorCode: Int,
        val errorMessage: String
    ) : TokenizeCvvEvent() {
        override val name = "gp_tokenize_cvv_failed"
        override val properties
            get() = baseProperties() +
                    ("param_error_braintree" to errorMessage) +
                    ("param_error_code" to errorCode)
    }
}
