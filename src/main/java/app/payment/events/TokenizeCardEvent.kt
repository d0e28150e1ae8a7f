/*
 * Analytics events for card tokenization, each tied to the credit card payment system.
 */
package app.payment.events

import app.payment.PaymentSystem

sealed class TokenizeCardEvent : PaymentEvent {
    /**
     * Fixing the system in the base lets start and finish be argument-free singleton objects; only
     * Failed carries data.
     */
    override val paymentSystem: PaymentSystem
        get() = PaymentSystem.CreditCard

    object TokenizeCardStart : TokenizeCardEvent() {
        override val name = "gp_tokenize_card_start"
        override val properties
            get() = baseProperties()
    }

    object TokenizeCardFinish : TokenizeCardEvent() {
        override val name = "gp_tokenize_card_finish"
        override val properties
            get() = baseProperties()
    }

    /**
     * Adds the error message under param_error_braintree and the code under param_error_code,
     * after the base entry.
     */
    data class Failed(
        val errorCode: Int,
        val errorMessage: String
    ) : TokenizeCardEvent() {
        override val name = "gp_tokenize_card_failed"
        override val properties
            get() = baseProperties() +
                    ("param_error_braintree" to errorMessage) +
                    ("param_error_code" to errorCode)
    }
}
