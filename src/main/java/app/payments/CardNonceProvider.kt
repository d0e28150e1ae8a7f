/*
 * Turns a credit-card payment request into a Braintree nonce by tokenizing the request's card
 * through a `CardClient` built on the injected `BraintreeClient`. `createNonce` suspends until the
 * SDK callback reports, then unwraps the `Result`, so a failed tokenization surfaces as a thrown
 * `BraintreeCardProcessingException`. Availability needs no SDK call.
 */
package app.payments

import app.payment.PaymentMethodRequest
import app.payment.PaymentMethodStatus
import app.payments.nonce.NonceProvider
import app.payments.nonce.NonceProviderResult
import app.payments.nonce.PaymentMethodType
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.Card
import com.braintreepayments.api.CardClient
import com.braintreepayments.api.CardNonce
import com.mirobex.features.payments.domain.exceptions.BraintreeCardProcessingException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

class CardNonceProvider(private val braintreeClient: BraintreeClient) : NonceProvider<PaymentMethodRequest.CreditCardRequest> {

    override val requestClass: Class<PaymentMethodRequest.CreditCardRequest> = PaymentMethodRequest.CreditCardRequest::class.java
    override val paymentMethod: PaymentMethodType = PaymentMethodType.CreditCard

    override suspend fun checkAvailability(): PaymentMethodStatus {
        // Reports the method as available every time, without asking Braintree.
        return PaymentMethodStatus.Common(true, paymentMethod.paymentSystem())
    }

    override suspend fun createNonce(request: PaymentMethodRequest.CreditCardRequest): NonceProviderResult {
        // `getOrThrow` rethrows the exception wrapped in the callback, so callers see a failure
        // rather than an empty result.
        return NonceProviderResult.NonceResponse(requestTokenizeCard(request.card).getOrThrow())
    }

    // Bridges the Braintree callback into a flow and waits for the first tokenization result.
    private suspend fun requestTokenizeCard(card: Card): Result<CardNonce> =
        callbackFlow<Result<CardNonce>> {
            CardClient(braintreeClient).tokenize(card) { nonce, error ->
                if (nonce != null) {
                    // `trySendBlocking` lets the callback push into the channel from whichever
                    // thread the SDK calls back on.
                    trySendBlocking(Result.success(nonce))
                } else {
                    trySendBlocking(Result.failure(BraintreeCardProcessingException(error)))
                }
            }
            // Keeps the producer open until `first()` takes the single result and cancels the
            // flow; without it the flow would close before the callback fires.
            awaitClose()
        }.first()
}
