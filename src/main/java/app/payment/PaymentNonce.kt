/*
 * Reads a Braintree payment nonce's string and wraps it in the Nonce value.
 */
package app.payment

import com.braintreepayments.api.PaymentMethodNonce
import payments.values.Nonce

fun PaymentMethodNonce.getNonceString(): String {
    return string
}

fun PaymentMethodNonce.encodeNonce(): Nonce {
    val nonceString: String = getNonceString()

    return Nonce(nonceString)
}
