/*
 * Pairs a payment request class with the payment method type it serves.
 */
package venmo

import app.payment.PaymentMethodRequest
import app.payments.nonce.PaymentMethodType

interface NonceProvider<T : PaymentMethodRequest> {
    val requestClass: Class<T>
    val paymentMethod: PaymentMethodType
}
