/*
 * Obtains Venmo payment nonces through Braintree's VenmoClient and reports whether Venmo is
 * usable. createNonce checks the app switch and then calls getVenmoResult. getVenmoResult
 * registers a one-shot Registration with the inherited listener registry, starts tokenization and
 * suspends until the first outcome. VenmoClient callbacks reach the registry through the listener
 * from createListener once attach hands it to venmoClient. checkAvailability combines the fetched
 * Braintree configuration with the app-install check.
 */
package venmo

import androidx.fragment.app.FragmentActivity
import app.listener.ListenerRegistry
import app.listener.register
import app.logging2.Logger2
import app.payment.PaymentMethodRequest
import app.payment.PaymentMethodRequest.VenmoRequest2
import app.payment.PaymentMethodRequest.VenmoVaultRequest
import app.payment.PaymentMethodStatus
import app.payment.encodeNonce
import app.payments.nonce.NonceProvider as PaymentNonceProvider
import app.payments.nonce.NonceProviderResult
import app.payments.nonce.PaymentMethodType
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.Configuration
import com.braintreepayments.api.ConfigurationCallback
import com.braintreepayments.api.VenmoAccountNonce
import com.braintreepayments.api.VenmoClient
import com.braintreepayments.api.VenmoListener
import com.braintreepayments.api.VenmoRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import payments.values.Nonce

internal class VenmoNonceProvider<T : PaymentMethodRequest>(
    private val activity: FragmentActivity,
    private val braintreeClient: BraintreeClient,
    private val nonceProviderDelegate: NonceProvider<T>,
) : ListenerRegistry<VenmoListener, VenmoAccountNonce, Exception>(), PaymentNonceProvider<T> {

    /**
     * One instance per provider, shared by createNonce, attach and ConfigCallback, so the listener
     * set by attach is the one tokenization reports to.
     */
    private val venmoClient = VenmoClient(activity, braintreeClient)


    override val requestClass: Class<T>
        get() = nonceProviderDelegate.requestClass

    override val paymentMethod: PaymentMethodType
        get() = nonceProviderDelegate.paymentMethod

    override suspend fun createNonce(request: T): NonceProviderResult {
        // Without the app switch the user is sent to the Play Store and the call throws instead of
        // returning a result.
        if (!venmoClient.isVenmoAppSwitchAvailable(activity.applicationContext)) {
            venmoClient.showVenmoInGooglePlayStore(activity)
            throw Exception("Venmo client app not installed")
        }
        // 2: multi-use payment method
        return VenmoRequest(2).let {
            it.setShouldVault(false)
            // getOrThrow rethrows a failed Result's exception, so Venmo errors surface as
            // exceptions from createNonce.
            getVenmoResult(it).getOrThrow().let {
                NonceProviderResult.NonceResponse(it)
            }
        }
    }

    /**
     * Bridges the callback-based getConfiguration into a suspend call that ConfigCallback resumes
     * with a status or the fetch error.
     */
    override suspend fun checkAvailability(): PaymentMethodStatus = suspendCoroutine { continuation -> braintreeClient.getConfiguration(
            ConfigCallback(continuation, this)
        )
    }

    /**
     * Routes VenmoClient outcomes into the registry's notifySuccess and notifyFailure rather than
     * handling them here.
     */
    override fun createListener(): VenmoListener = object : VenmoListener {
        override fun onVenmoFailure(error: Exception) {
            notifyFailure(error)
        }

        override fun onVenmoSuccess(venmoAccountNonce: VenmoAccountNonce) {
            notifySuccess(venmoAccountNonce)
        }
    }

    override fun attach(listener: VenmoListener) {
        venmoClient.setListener(listener)
    }

    /**
     * first() takes the single Result and then cancels the callbackFlow, which runs awaitClose, so
     * each call adds and removes one registration.
     */
    private suspend fun getVenmoResult(request: VenmoRequest): Result<Nonce> =
        callbackFlow<Result<Nonce>> {
            // On success the channel stays open; first() completing is what ends the flow.
            val registration = Registration(
                this@VenmoNonceProvider,
                { result: VenmoAccountNonce ->
                    trySendBlocking(Result.success(result.encodeNonce()))
                },
                { throwable: Exception ->
                    Logger2.instance.logThrowable(throwable)
                    // The failure is sent as a value before close, so first() returns
                    // Result.failure rather than the flow throwing.
                    trySendBlocking(Result.failure(throwable))
                    close(throwable)
                },
            )
            // Registered before tokenization starts so an outcome always finds a receiver.
            addListener(registration)
            venmoClient.tokenizeVenmoAccount(activity, request)
            // Runs on cancellation by first() or on close after a failure, so the registration
            // does not outlive this call.
            awaitClose {
                removeListener(registration)
            }
        }.first()

    companion object {
        fun createVenmo(
            activity: FragmentActivity,
            braintreeClient: BraintreeClient,
        ): VenmoNonceProvider<VenmoRequest2> = VenmoNonceProvider(
            activity,
            braintreeClient,
            nonceProviderDelegate = VenmoProvider(),
        )

        // Differs from createVenmo only in the delegate; createNonce behaves the same for both.
        fun createVenmoVault(
            activity: FragmentActivity,
            braintreeClient: BraintreeClient,
        ): VenmoNonceProvider<VenmoVaultRequest> = VenmoNonceProvider(
            activity,
            braintreeClient,
            nonceProviderDelegate = VenmoVaultProvider(),
        )

        // Nested in the companion, so it takes outer explicitly to reach the private venmoClient
        // and activity.
        private class ConfigCallback(
            private val continuation: Continuation<PaymentMethodStatus>,
            private val outer: VenmoNonceProvider<*>,
        ) : ConfigurationCallback {
            override fun onResult(
                configuration: Configuration?,
                error: Exception?
            ) {
                if (configuration != null) {
                    // isAvailable and appInstalled are checked separately, so Venmo can be
                    // reported enabled with the app missing, the case createNonce rejects.
                    configuration.isVenmoEnabled.let {
                        val isAppInstalled = outer.venmoClient.isVenmoAppSwitchAvailable(
                            outer.activity.applicationContext
                        )
                        val usedPaymentSystem = outer.paymentMethod.paymentSystem()
                        continuation.resumeWith(
                            Result.success(
                                PaymentMethodStatus.Venmo(
                                    isAvailable = it,
                                    paymentSystem = usedPaymentSystem,
                                    appInstalled = isAppInstalled,
                                ),
                            ),
                        )

                    }
                } else {
                    // A null configuration counts as failure; if error is also null, a generic
                    // exception is used.
                    continuation.resumeWith(
                        Result.failure(error ?: Exception("Failed to fetch Venmo configuration")),
                    )
                }
            }
        }

        private class VenmoVaultProvider : NonceProvider<VenmoVaultRequest> {
            override val requestClass: Class<VenmoVaultRequest>
                get() = VenmoVaultRequest::class.java
            override val paymentMethod: PaymentMethodType
                get() = PaymentMethodType.VenmoVault
        }
        private class VenmoProvider : NonceProvider<VenmoRequest2> {
            override val requestClass: Class<VenmoRequest2>
                get() = VenmoRequest2::class.java
            override val paymentMethod: PaymentMethodType
                get() = PaymentMethodType.Venmo

        }
    }
}
