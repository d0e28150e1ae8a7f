/*
 * Builds PaymentMethodRequest values for each supported payment method and attaches device data to
 * each one. Every create method first passes its client token through onPreGenerateRequest. That
 * step gives the token to the token provider and then collects device data from the device data
 * provider, and the resulting DeviceData goes into the request. Raw caller strings are wrapped
 * into value types such as Merchant, TransactionTotal, Currency, Cvv and Nonce. The two providers
 * are the only shared state, so each call hands the token provider a new token.
 */
package app.payment

import com.braintreepayments.api.Card
import com.braintreepayments.api.ThreeDSecureRequest
import payments.values.Currency
import payments.values.Cvv
import payments.values.DeviceData
import payments.values.Merchant
import payments.values.Nonce
import payments.values.TransactionTotal

class NonceRequestFactoryImpl(
    private val deviceDataProvider: DeviceDataProvider,
    private val clientTokenProvider: ClientTokenProvider
) : PaymentClient {

    /**
     * The token is handed to the provider before device data is collected, so collection runs
     * after the provider has received this token; onPreGenerateRequest relies on this order.
     */
    override suspend fun fetchConfiguration(token: String): DeviceData {
        clientTokenProvider.setClientToken(token)
        return deviceDataProvider.collectDeviceData()
    }

    override fun setClientToken(clientToken: String) {
        clientTokenProvider.setClientToken(clientToken)
    }

    override suspend fun createPayPalVault(
        braintreeClientToken: String
    ): PaymentMethodRequest {
        val deviceData = onPreGenerateRequest(braintreeClientToken)

        return PaymentMethodRequest.PayPalVaultRequest2(
            deviceData = deviceData
        )
    }

    override suspend fun createGooglePay(
        paymentSystem: PaymentSystem,
        merchantId: String,
        braintreeClientToken: String,
        total: String,
        currency: String,
        isThreeDSecureAllowed: Boolean
    ): PaymentMethodRequest {
        val deviceData = onPreGenerateRequest(braintreeClientToken)
        // Picks the request type by payment system. Venmo here carries total and currency, unlike
        // createVenmo, and PayPal yields the same request as createPayPalVault.
        return when (paymentSystem) {
            PaymentSystem.GooglePay ->
                PaymentMethodRequest.GooglePayRequest(
                    merchantId = Merchant(merchantId),
                    total = TransactionTotal(total),
                    currency = Currency(currency),
                    isThreeDSecureAllowed = isThreeDSecureAllowed,
                    deviceData = deviceData
                )

            PaymentSystem.Venmo ->
                PaymentMethodRequest.VenmoRequest2(
                    total = TransactionTotal(total),
                    currency = Currency(currency),
                    deviceData = deviceData
                )

            PaymentSystem.PayPal ->
                PaymentMethodRequest.PayPalVaultRequest2(
                    deviceData = deviceData
                )

            // This method takes no card details, so card requests must go through
            // createCreditCard. Passing CreditCard here throws IllegalArgumentException, but only
            // after device data has already been collected.
            PaymentSystem.CreditCard ->
                throw IllegalArgumentException("Cannot create credit card request from this data")
        }
    }

    override suspend fun createCreditCard(
        braintreeClientToken: String,
        card: Card
    ): PaymentMethodRequest {
        val deviceData = onPreGenerateRequest(braintreeClientToken)
        return PaymentMethodRequest.CreditCardRequest(
            card = card,
            deviceData = deviceData
        )
    }

    override suspend fun createCvv(braintreeClientToken: String, cvv: String): PaymentMethodRequest {
        val deviceData = onPreGenerateRequest(braintreeClientToken)
        return PaymentMethodRequest.CvvRequest(
            cvv = Cvv(cvv),
            deviceData = deviceData
        )
    }

    override suspend fun createThreeDSecureNonce(
        nonce: String,
        braintreeClientToken: String,
        paymentSystem: PaymentSystem,
        threeDSecureRequest: ThreeDSecureRequest
    ): PaymentMethodRequest {
        val deviceData = onPreGenerateRequest(braintreeClientToken)
        // The incoming nonce is kept as originalNonce next to the caller's ThreeDSecureRequest, so
        // one request carries both.
        return PaymentMethodRequest.ThreeDSecureParams(
            paymentSystem = paymentSystem,
            originalNonce = Nonce(nonce),
            btRequest = threeDSecureRequest,
            deviceData = deviceData
        )
    }

    override suspend fun createVenmo(braintreeClientToken: String): PaymentMethodRequest {
        val deviceData = onPreGenerateRequest(braintreeClientToken)
        return PaymentMethodRequest.VenmoVaultRequest(deviceData = deviceData)
    }

    // Stores the client token and collects device data before building a request.
    private suspend fun onPreGenerateRequest(token: String): DeviceData = fetchConfiguration(token)
}
