/*
 * Adds nonce requests to PaymentClient. originalRequest defaults to request itself, and failures
 * may surface as PaymentsManagerException.
 */
package app.payment

import com.mirobex.features.payments.domain.exceptions.PaymentsManagerException

interface PaymentNonceRequester : PaymentClient {
    @Throws(PaymentsManagerException::class)
    suspend fun requestNonce(
        request: PaymentMethodRequest,
        originalRequest: PaymentMethodRequest = request
    ): NonceResponse

    suspend fun loadPaymentMethods(clientToken: String): List<PaymentMethodStatus>

}
