/*
 * Builds a PaymentsManager for one activity around a single BraintreeClient. The card, CVV, Google
 * Pay, PayPal, Venmo, 3-D Secure and device-data providers all share that client. The client token
 * provider is created first because the client needs it at construction. It then gets a callback
 * that makes the client invalidate its client token. The same token provider is also passed to the
 * nonce request factory.
 */
package payment.braintree

import androidx.fragment.app.FragmentActivity
import app.payment.DeviceDataProviderImpl
import app.payment.NonceRequestFactoryImpl
import app.payment.PaymentsManager
import app.payment.PaymentsManagerImpl
import app.payment.events.PaymentResultMapper
import app.payments.CardNonceProvider
import app.payments.CvvNonceProvider
import app.payments.nonce.NonceProvider
import app.payments.nonce.NonceProviderFactory
import app.payments.threedsecure.ThreeDSecureNonceProvider
import app.paypal.PayPalNonceProvider
import com.braintreepayments.api.BraintreeClient
import googlepay.GooglePayNonceProvider
import venmo.VenmoNonceProvider

object PaymentModuleBuilder {
    fun createController(fragmentActivity: FragmentActivity): PaymentsManager {
        val clientTokenProvider =
            PaymentModuleProvider.create()
        val braintreeClient =
            BraintreeClient(fragmentActivity, clientTokenProvider)
        // The callback is set only after the client exists because it refers to braintreeClient;
        // each invalidation reported by the token provider is passed on to the client.
        clientTokenProvider.setOnTokenInvalidated {
            braintreeClient.invalidateClientToken()
        }

        // The two Venmo entries come from the same class through different factory methods,
        // createVenmo and createVenmoVault.
        val nonceProviderFactory =
            NonceProviderFactory(
                listOf<NonceProvider<*>>(
                CardNonceProvider(braintreeClient),
                CvvNonceProvider(braintreeClient),
                GooglePayNonceProvider(fragmentActivity, braintreeClient),
                PayPalNonceProvider(fragmentActivity, braintreeClient),
                VenmoNonceProvider.createVenmo(fragmentActivity, braintreeClient),
                ThreeDSecureNonceProvider(fragmentActivity, braintreeClient),
                VenmoNonceProvider.createVenmoVault(fragmentActivity, braintreeClient),
                )
            )

        val deviceDataProvider =
            DeviceDataProviderImpl(fragmentActivity, braintreeClient)

        // This is the same token provider instance the client was built with, so the client and
        // the request factory work from one token source.
        val nonceRequestFactory =
            NonceRequestFactoryImpl(deviceDataProvider, clientTokenProvider)

        val paymentsManager = PaymentsManagerImpl(nonceProviderFactory, nonceRequestFactory, PaymentResultMapper())
        return paymentsManager
    }
}
