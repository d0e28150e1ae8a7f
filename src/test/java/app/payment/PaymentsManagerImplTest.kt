/*
 * Tests PaymentsManagerImpl with stub NonceProviders, each keyed by request class and payment
 * method and answering createNonce through a lambda. The first test chains a Google Pay provider
 * that asks for a 3D Secure follow-up into a ThreeDSecure provider. It checks that the final
 * response keeps the Google Pay type but carries the follow-up's nonce and device data. The second
 * test checks that thrown failures come out as PaymentsManagerException, with a user cancel
 * flagged and a missing provider giving an IllegalArgumentException cause.
 */
package app.payment

import app.payment.events.PaymentResultMapper
import app.payments.nonce.NonceProvider
import app.payments.nonce.NonceProviderFactory
import app.payments.nonce.NonceProviderResult
import app.payments.nonce.PaymentMethodType
import com.braintreepayments.api.ThreeDSecureRequest
import com.braintreepayments.api.UserCanceledException
import com.mirobex.features.payments.domain.exceptions.PaymentsManagerException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import payments.values.Currency
import payments.values.DeviceData
import payments.values.Merchant
import payments.values.Nonce
import payments.values.TransactionTotal

class PaymentsManagerImplTest {
    /**
     * Each stub reports itself available for its method's payment system, so only the nonce path
     * is exercised.
     */
    private class Provider<T : PaymentMethodRequest>(
        override val requestClass: Class<T>,
        override val paymentMethod: PaymentMethodType,
        val answer: (T) -> NonceProviderResult,
    ) : NonceProvider<T> {
        override suspend fun createNonce(request: T) = answer(request)
        override suspend fun checkAvailability(): PaymentMethodStatus =
            PaymentMethodStatus.Common(true, paymentMethod.paymentSystem())
    }

    /**
     * The initial request carries DeviceData("first"); the expected response carries "second",
     * which comes from the follow-up request.
     */
    private val googlePay = PaymentMethodRequest.GooglePayRequest(
        Merchant("m"), TransactionTotal("9.99"), Currency("USD"), true, DeviceData("first"))

    /**
     * The real NonceRequestFactoryImpl and PaymentResultMapper are used, and only device data
     * collection is stubbed, returning "d".
     */
    private fun manager(vararg providers: NonceProvider<*>) =
        PaymentsManagerImpl(NonceProviderFactory(providers.toList()), NonceRequestFactoryImpl(
            object : DeviceDataProvider { override suspend fun collectDeviceData() = DeviceData("d") },
            ClientTokenProvider()), PaymentResultMapper())

    @Test
    fun aFollowUpRequestIsAnsweredByItsProviderUnderTheOriginalType() = runBlocking {
        val response = manager(
            Provider(PaymentMethodRequest.GooglePayRequest::class.java, PaymentMethodType.GooglePay) {
                NonceProviderResult.FollowUpRequest(PaymentMethodRequest.ThreeDSecureParams(
                    PaymentSystem.GooglePay, Nonce("card"), ThreeDSecureRequest(), DeviceData("second")))
            },
            Provider(PaymentMethodRequest.ThreeDSecureParams::class.java, PaymentMethodType.ThreeDSecure) {
                // The follow-up provider receives the nonce "card" from the first step, so it
                // answers "verified-card".
                NonceProviderResult.NonceResponse(Nonce("verified-" + it.originalNonce.value))
            },
        ).requestNonce(googlePay)
        // The type is GooglePay even though the ThreeDSecure provider produced the nonce.
        assertEquals(NonceResponse(PaymentMethodType.GooglePay, Nonce("verified-card"), DeviceData("second")), response)
    }

    @Test
    fun failuresAreWrappedAndACancelIsMarked() = runBlocking {
        val canceled = runCatching {
            manager(Provider(PaymentMethodRequest.GooglePayRequest::class.java, PaymentMethodType.GooglePay) {
                throw UserCanceledException("closed")
            }).requestNonce(googlePay)
        }.exceptionOrNull() as PaymentsManagerException
        assertTrue(canceled.isUserCanceled)
        // With no providers at all, nothing matches GooglePayRequest, and the wrapped cause is an
        // IllegalArgumentException.
        val missing = runCatching { manager().requestNonce(googlePay) }.exceptionOrNull() as PaymentsManagerException
        assertTrue(missing.cause is IllegalArgumentException)
    }
}
