package app.payments.nonce

import app.payment.PaymentMethodRequest
import app.payment.PaymentMethodStatus

/**
 * Provides a payment method nonce.
 */
interface NonceProvider<T : PaymentMethodRequest> {
    /**
     * The payment method request class this nonce provider supports.
     */
    val requestClass: Class<T>

    /**
     * The payment method this nonce provider supports.
     */
    val paymentMethod: PaymentMethodType

    /**
     * Given a request for a payment method, attempt to provide a [NonceProviderResult].
     */
    suspend fun createNonce(request: T): NonceProviderResult

    /**
     * The factory calls this on every availability lookup to drop unavailable providers.
     */
    suspend fun checkAvailability(): PaymentMethodStatus
}
