/*
 * Turns a GooglePayRequest into a NonceProviderResult by wrapping Braintree's callback-based
 * GooglePayClient in suspend functions. createNonce checks readiness, builds the transaction info
 * and merchant id, then suspends until the client reports a nonce or an error. createListener
 * builds the GooglePayListener that forwards both outcomes to notifySuccess and notifyFailure, and
 * attach sets a listener on the client. For the length of one request, getGooglePayResult
 * registers a Registration through addListener to receive those outcomes. A card nonce that is not
 * network-tokenized becomes a 3-D Secure follow-up when the request allows it; every other nonce
 * is returned as it is.
 */
package googlepay

import androidx.fragment.app.FragmentActivity
import app.listener.ListenerRegistry
import app.payment.PaymentMethodRequest
import app.payment.PaymentMethodStatus
import app.payment.PaymentSystem
import app.payment.encodeNonce
import app.payments.nonce.NonceProvider
import app.payments.nonce.NonceProviderResult
import app.payments.nonce.PaymentMethodType
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.GooglePayCardNonce
import com.braintreepayments.api.GooglePayClient
import com.braintreepayments.api.GooglePayListener
import com.braintreepayments.api.GooglePayRequest
import com.braintreepayments.api.PaymentMethodNonce
import com.braintreepayments.api.ThreeDSecureRequest
import com.google.android.gms.wallet.TransactionInfo
import com.google.android.gms.wallet.WalletConstants
import com.mirobex.features.payments.domain.exceptions.UnsupportedPaymentException
import kotlin.coroutines.resume
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Supplies Google Pay nonces through Braintree's GooglePayClient. A card that Google Pay did not
 * network-tokenize is handed on to 3-D Secure when the request allows it.
 */
class GooglePayNonceProvider(
    private val activity: FragmentActivity,
    braintreeClient: BraintreeClient,
) : ListenerRegistry<GooglePayListener, PaymentMethodNonce, Exception>(),
    NonceProvider<PaymentMethodRequest.GooglePayRequest> {
    private val googlePayClient = GooglePayClient(activity, braintreeClient)

    override val requestClass = PaymentMethodRequest.GooglePayRequest::class.java

    override val paymentMethod = PaymentMethodType.GooglePay

    /**
     * Uses the same readiness check as createNonce and tags the result with paymentMethod's
     * payment system.
     */
    override suspend fun checkAvailability(): PaymentMethodStatus =
        PaymentMethodStatus.Common(isReadyToPay(), paymentMethod.paymentSystem())

    override suspend fun createNonce(request: PaymentMethodRequest.GooglePayRequest): NonceProviderResult {
        // Fails before any request is built when Google Pay cannot pay on this device.
        if (!isReadyToPay()) {
            throw UnsupportedPaymentException("Google Pay is not available on this device")
        }
        val googlePayRequest = GooglePayRequest().apply {
            // TOTAL_PRICE_STATUS_FINAL tells Google Pay that request.total.amount is the final
            // price, not an estimate.
            setTransactionInfo(
                TransactionInfo.newBuilder()
                    .setTotalPrice(request.total.amount)
                    .setCurrencyCode(request.currency.code)
                    .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                    .build()
            )
            setGoogleMerchantId(request.merchantId.id)
        }
        // Suspends until the listener reports. getOrThrow rethrows a failure, so the caller sees
        // the exception Google Pay gave.
        val nonce = getGooglePayResult(googlePayRequest).getOrThrow()
        // All three conditions must hold. For example, a GooglePayCardNonce with
        // isNetworkTokenized false and isThreeDSecureAllowed true yields a FollowUpRequest. If the
        // card is network-tokenized, or 3-D Secure is not allowed, the nonce is returned directly.
        return if (request.isThreeDSecureAllowed && nonce is GooglePayCardNonce && !nonce.isNetworkTokenized) {
            val threeDSecureRequest = ThreeDSecureRequest().apply {
                setAmount(request.total.amount)
                setNonce(nonce.string)
                // Asks for 3-D Secure version 2.
                setVersionRequested(ThreeDSecureRequest.VERSION_2)
            }
            // Carries the encoded nonce, the prepared 3-D Secure request and the device data to
            // the 3-D Secure step.
            NonceProviderResult.FollowUpRequest(
                PaymentMethodRequest.ThreeDSecureParams(
                    PaymentSystem.GooglePay, nonce.encodeNonce(), threeDSecureRequest, request.deviceData
                )
            )
        } else {
            NonceProviderResult.NonceResponse(nonce)
        }
    }

    /**
     * The client's error argument is ignored, so only the isReady flag decides. Cancelling the
     * caller cancels the wait.
     */
    private suspend fun isReadyToPay(): Boolean = suspendCancellableCoroutine { continuation ->
        googlePayClient.isReadyToPay(activity) { isReady, _ -> continuation.resume(isReady) }
    }

    private suspend fun getGooglePayResult(request: GooglePayRequest): Result<PaymentMethodNonce> =
        callbackFlow {
            // Each call gets its own Registration, which turns the client's success or failure
            // into a Result sent on this flow.
            val registration = Registration(
                this@GooglePayNonceProvider,
                { nonce: PaymentMethodNonce -> trySendBlocking(Result.success(nonce)) },
                { error: Exception ->
                    trySendBlocking(Result.failure(error))
                    // The failure Result is sent before close, so first() receives it as an
                    // element rather than as the close cause, and getOrThrow then throws it.
                    close(error)
                },
            )
            // Registered before requestPayment so that a callback arriving at once is not missed.
            addListener(registration)
            googlePayClient.requestPayment(activity, request)
            // The registration is removed once first() has its element or the caller is cancelled,
            // so it lasts only as long as this request.
            awaitClose { removeListener(registration) }
        }.first()

    override fun createListener(): GooglePayListener = object : GooglePayListener {
        override fun onGooglePaySuccess(paymentMethodNonce: PaymentMethodNonce) {
            notifySuccess(paymentMethodNonce)
        }

        override fun onGooglePayFailure(error: Exception) {
            notifyFailure(error)
        }
    }

    /**
     * Hands the listener to the client, which reports its Google Pay outcomes to it.
     */
    override fun attach(listener: GooglePayListener) {
        googlePayClient.setListener(listener)
    }
}
