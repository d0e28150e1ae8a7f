/*
 * Produces PayPal vault nonces through Braintree by turning its callback-style listener into
 * suspend functions. checkAvailability reads the Braintree configuration. createNonce builds a
 * vault request, starts tokenization and suspends until the first success or failure comes back.
 * Results travel from the listener made by createListener through the inherited notifySuccess and
 * notifyFailure into a callbackFlow that registered a matching listener. attach passes a listener
 * to the PayPal client.
 */
package app.paypal

import androidx.fragment.app.FragmentActivity
import app.listener.ListenerRegistry
import app.listener.register
import app.logging2.Logger2
import app.payment.PaymentMethodRequest.PayPalVaultRequest2
import app.payment.PaymentMethodStatus
import app.payment.encodeNonce
import app.payments.nonce.NonceProvider
import app.payments.nonce.NonceProviderResult
import app.payments.nonce.PaymentMethodType
import payments.values.Nonce
import com.braintreepayments.api.PayPalAccountNonce
import com.braintreepayments.api.PayPalRequest
import com.braintreepayments.api.PayPalVaultRequest
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.PayPalClient
import com.braintreepayments.api.PayPalListener
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine

class PayPalNonceProvider(
    private val activity: FragmentActivity,
    private val braintreeClient: BraintreeClient,
) : ListenerRegistry<PayPalListener, PayPalAccountNonce, Exception>(),
    NonceProvider<PayPalVaultRequest2> {
    private val payPalClient = PayPalClient(activity, braintreeClient)

    override val requestClass: Class<PayPalVaultRequest2> = PayPalVaultRequest2::class.java

    override val paymentMethod: PaymentMethodType = PaymentMethodType.PayPalVault

    override suspend fun checkAvailability(): PaymentMethodStatus = suspendCancellableCoroutine { continuation ->
        braintreeClient.getConfiguration { configuration, error: Exception? ->
            if (error != null) {
                // Resumes with the configuration error itself.
                continuation.resumeWithException(error)
            } else {
                // A null configuration with no error counts as PayPal not enabled.
                continuation.resume(PaymentMethodStatus.Common(configuration?.isPayPalEnabled ?: false, paymentMethod.paymentSystem()))
            }
        }
    }

    override suspend fun createNonce(request: PayPalVaultRequest2): NonceProviderResult {
        val paypalRequest = PayPalVaultRequest().apply {
            setBillingAgreementDescription("")
        }
        // A failure result from the listener is rethrown here as its original exception.
        val nonce = getPaypalResult(paypalRequest).getOrThrow()
        return NonceProviderResult.NonceResponse(nonce)
    }

    // Starts the PayPal flow and waits for the first result delivered to the registered listener.
    private suspend fun getPaypalResult(request: PayPalRequest): Result<Nonce> {
        return callbackFlow {
            val listener = register(
                { pn: PayPalAccountNonce ->
                    trySendBlocking(Result.success(pn.encodeNonce()))
                }, { error ->
                    Logger2.instance.logThrowable(error)
                    // The failure is sent as a value before closing, so first() receives it as a
                    // Result rather than only seeing the close cause.
                    trySendBlocking(Result.failure(error))
                    close(error)
                })
            addListener(listener)
            // Tokenization starts only after the listener is added, so an early callback is not
            // lost.
            payPalClient.tokenizePayPalAccount(activity, request)
            // first() cancels collection after one element, which runs this block and removes the
            // listener.
            awaitClose { removeListener(listener) }
        }.first()
    }

    override fun createListener(): PayPalListener = object : PayPalListener {
        override fun onPayPalSuccess(payPalAccountNonce: PayPalAccountNonce) {
            notifySuccess(payPalAccountNonce)
        }

        override fun onPayPalFailure(error: Exception) {
            notifyFailure(error)
        }
    }

    override fun attach(listener: PayPalListener) {
        // Passing the listener to PayPalClient lets its callbacks reach the registry.
        payPalClient.setListener(listener)
    }
}
