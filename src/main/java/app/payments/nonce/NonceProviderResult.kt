package app.payments.nonce

import payments.values.Nonce
import app.payment.PaymentMethodRequest
import app.payment.encodeNonce
import com.braintreepayments.api.PaymentMethodNonce

/**
 * Sealed, so a when over results must cover both outcomes.
 */
sealed class NonceProviderResult {
    /**
     * The nonce provider was successfully able to provide a payment method nonce.
     */
    data class NonceResponse(val nonce: Nonce) : NonceProviderResult() {
        /**
         * Encodes the Braintree nonce into the app's own Nonce value.
         */
        constructor(paymentNonce: PaymentMethodNonce) : this(paymentNonce.encodeNonce())
    }

    /**
     * The nonce provider expects some sort of follow-up action.
     */
    data class FollowUpRequest(val request: PaymentMethodRequest) : NonceProviderResult()
}
