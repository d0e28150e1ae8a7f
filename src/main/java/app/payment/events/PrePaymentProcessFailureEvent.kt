/*
 * Pre-payment failure event, built without PaymentEvent's base properties.
 */
package app.payment.events

import app.payment.PaymentSystem

data class PrePaymentProcessFailureEvent(
    val paymentSystem: PaymentSystem?,
    val errorMessage: String,
    val errorCode: Int
) : PrePaymentEvent {
    override val name = "gp_payment_request_failed"
    /**
     * Reports the system's key rather than its name, so the value is null when paymentSystem is
     * null.
     */
    override val properties
        get() = mapOf(
            "param_payment_system" to paymentSystem?.key,
            "param_error_code" to errorCode,
            "param_error_message" to errorMessage
        )
}
