/*
 * Gets a card nonce through Braintree 3D Secure verification and reports whether 3D Secure is
 * enabled. Both operations wrap callback APIs in callbackFlow and take only the first emission.
 * Verification outcomes arrive through a listener on the ThreeDSecureClient, which forwards them
 * to registry notifications. getThreeDSecureResult keeps a Registration for the life of its flow
 * and turns each outcome into a Result carrying a Nonce, which createNonce unwraps so that
 * failures surface as thrown exceptions.
 */
package app.payments.threedsecure

import androidx.fragment.app.FragmentActivity
import app.listener.ListenerRegistry
import app.payment.PaymentMethodRequest.ThreeDSecureParams
import app.payment.PaymentMethodStatus
import app.payment.getNonceString
import app.payments.nonce.NonceProvider
import app.payments.nonce.NonceProviderResult
import app.payments.nonce.PaymentMethodType
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.ThreeDSecureClient
import com.braintreepayments.api.ThreeDSecureListener
import com.braintreepayments.api.ThreeDSecureRequest
import com.braintreepayments.api.ThreeDSecureResult
import app.payment.exceptions.ThreeDsPreVerificationException as Error
import app.payment.exceptions.ThreeDsPostVerificationException as Failure
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import payments.values.Nonce

class ThreeDSecureNonceProvider(
    private val activity: FragmentActivity,
    private val braintreeClient: BraintreeClient,
) : NonceProvider<ThreeDSecureParams>, ListenerRegistry<ThreeDSecureListener, ThreeDSecureResult, Exception>() {
    private val threeDSecureClient = ThreeDSecureClient(activity, braintreeClient)

    override val paymentMethod: PaymentMethodType
        get() = PaymentMethodType.ThreeDSecure

    override val requestClass: Class<ThreeDSecureParams>
        get() = ThreeDSecureParams::class.java

    /**
     * A configuration error closes the flow with that error, so first() rethrows it; a null
     * configuration reports 3D Secure as disabled.
     */
    override suspend fun checkAvailability(): PaymentMethodStatus =
        callbackFlow<PaymentMethodStatus.Common> {
            braintreeClient.getConfiguration { configuration, error ->
                if (error != null) {
                    close(error)
                    return@getConfiguration
                }
                trySendBlocking(
                    PaymentMethodStatus.Common(
                        configuration?.isThreeDSecureEnabled ?: false,
                        paymentMethod.paymentSystem(),
                    ),
                )
            }

            // Keeps the flow open until the callback sends or closes; first() cancels the flow
            // once the first status arrives.
            awaitClose()
        }.first()

    override suspend fun createNonce(request: ThreeDSecureParams): NonceProviderResult {
        // Only the first Result is taken. closeAndThrow emits the failure before closing, so
        // getOrThrow throws the verification exception here.
        val nonce = getThreeDSecureResult(request.btRequest).first().getOrThrow()
        return NonceProviderResult.NonceResponse(nonce)
    }

    override fun createListener(): ThreeDSecureListener =
        object : ThreeDSecureListener {
            override fun onThreeDSecureSuccess(threeDSecureResult: ThreeDSecureResult) {
                notifySuccess(threeDSecureResult)
            }

            override fun onThreeDSecureFailure(error: Exception) {
                notifyFailure(error)
            }
        }

    /**
     * Routes the client's 3D Secure callbacks into the listener built by createListener, which
     * passes them on to notifySuccess and notifyFailure.
     */
    override fun attach(listener: ThreeDSecureListener) {
        threeDSecureClient.setListener(listener)
    }

    fun getThreeDSecureResult(request: ThreeDSecureRequest): Flow<Result<Nonce>> =
        callbackFlow<Result<Nonce>> {
            // Emits the failure downstream, then closes the channel with it.
            val closeAndThrow: (Throwable) -> Unit = { error ->
                trySendBlocking(Result.failure(error))
                close(error)
            }
            // Bridges registry notifications for this provider into the flow: a tokenized card
            // becomes a successful Nonce, while a missing card or a reported failure becomes a
            // Failure.
            val registration =
                Registration(
                    this@ThreeDSecureNonceProvider,
                    { threeDSecureResult ->
                        val nonce = threeDSecureResult.tokenizedCard

                        if (nonce == null) {
                            closeAndThrow(Failure("Tokenized card was null"))
                        } else {
                            val value = Nonce(nonce.getNonceString())

                            trySendBlocking(Result.success(value))
                        }
                    },
                    {
                        closeAndThrow(Failure(it))
                    },
                )

            // Registered before verification starts, so a result delivered through the listener is
            // not missed.
            addListener(registration)

            // This callback handles only the first step. After continuePerformVerification, the
            // outcome arrives through the listener and the registration above.
            threeDSecureClient.performVerification(activity, request) { response, error ->
                when {
                    error != null -> closeAndThrow(Error(error))
                    response == null -> closeAndThrow(Failure())
                    else -> threeDSecureClient.continuePerformVerification(activity, request, response)
                }
            }

            // Unregisters when the flow closes or its collector is cancelled, so later results do
            // not reach this finished flow.
            awaitClose {
                removeListener(registration)
            }
        }
}
