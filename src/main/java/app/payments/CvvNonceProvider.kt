/*
 * Produces a Braintree nonce from a CVV-only request: the CVV string is wrapped in an otherwise
 * empty `Card` and tokenized through a `CardClient` on the injected `BraintreeClient`. The
 * returned `CardNonce` is converted with `encodeNonce`, and `createNonce` suspends until the
 * callback reports, throwing on failure.
 */
package app.payments

import app.payment.PaymentMethodRequest
import app.payment.PaymentMethodStatus
import app.payment.encodeNonce
import app.payments.nonce.NonceProvider
import app.payments.nonce.NonceProviderResult
import app.payments.nonce.PaymentMethodType
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.CardClient
import com.mirobex.features.payments.domain.exceptions.BraintreeCardProcessingException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import payments.values.Nonce

class CvvNonceProvider(private val braintreeClient: BraintreeClient) : NonceProvider<PaymentMethodRequest.CvvRequest> {

    override val requestClass: Class<PaymentMethodRequest.CvvRequest> = PaymentMethodRequest.CvvRequest::class.java
    override val paymentMethod: PaymentMethodType = PaymentMethodType.Cvv

    override suspend fun checkAvailability(): PaymentMethodStatus {
        // Availability is reported as true without any SDK check.
        return PaymentMethodStatus.Common(true, paymentMethod.paymentSystem())
    }

    override suspend fun createNonce(request: PaymentMethodRequest.CvvRequest): NonceProviderResult {
        // Only the raw CVV value is passed on; `getOrThrow` rethrows any tokenization error.
        return NonceProviderResult.NonceResponse(requestTokenizeCvv(cvv = request.cvv.value).getOrThrow())
    }

    // Bridges the Braintree callback into a flow and waits for the first tokenization result.
    private suspend fun requestTokenizeCvv(cvv: String): Result<Nonce> =
        callbackFlow<Result<Nonce>> {
            // `toCard` sets just the CVV field on a new `Card`.
            CardClient(braintreeClient).tokenize(cvv.toCard()) { nonce, error ->
                if (nonce != null) {
                    // The `CardNonce` is converted to the app's `Nonce` type here.
                    trySendBlocking(Result.success(nonce.encodeNonce()))
                } else {
                    trySendBlocking(Result.failure(BraintreeCardProcessingException(error)))
                }
            }
            // Holds the flow open until `first()` receives the callback's result.
            awaitClose()
        }.first()
}
