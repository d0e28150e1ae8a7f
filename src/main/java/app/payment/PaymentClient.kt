/*
 * Declares the asynchronous contract for turning a Braintree client token plus method-specific
 * input into a PaymentMethodRequest, with one suspend function per payment method. Alongside them,
 * fetchConfiguration yields DeviceData from a token, and setClientToken takes a token without
 * suspending.
 */
package app.payment

import com.braintreepayments.api.Card
import com.braintreepayments.api.ThreeDSecureRequest
import payments.values.DeviceData

interface PaymentClient {
    fun setClientToken(clientToken: String)
    suspend fun fetchConfiguration(token: String): DeviceData
    suspend fun createCreditCard(braintreeClientToken: String, card: Card): PaymentMethodRequest
    suspend fun createPayPalVault(braintreeClientToken: String): PaymentMethodRequest
    suspend fun createThreeDSecureNonce(
        nonce: String,
        braintreeClientToken: String,
        paymentSystem: PaymentSystem,
        threeDSecureRequest: ThreeDSecureRequest
    ): PaymentMethodRequest

    suspend fun createVenmo(braintreeClientToken: String): PaymentMethodRequest
    /**
     * Total and currency arrive here as plain Strings, while GooglePayRequest holds them as the
     * Total and Currency value types.
     */
    suspend fun createGooglePay(
        paymentSystem: PaymentSystem,
        merchantId: String,
        braintreeClientToken: String,
        total: String,
        currency: String,
        isThreeDSecureAllowed: Boolean
    ): PaymentMethodRequest

    suspend fun createCvv(braintreeClientToken: String, cvv: String): PaymentMethodRequest
}
