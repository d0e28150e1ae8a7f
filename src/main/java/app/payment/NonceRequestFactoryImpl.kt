package app.payment

import com.braintreepayments.api.Card
import com.braintreepayments.api.ThreeDSecureRequest
import payments.values.DeviceData

/**
 * Every builder here stores the given client token and collects fresh device data before building
 * the request, so each request carries its own device data.
 */
class NonceRequestFactoryImpl(
    private val deviceDataProvider: DeviceDataProvider,
    private val clientTokenProvider: ClientTokenProvider
) : PaymentClient {

    override suspend fun collectDeviceData(token: String): DeviceData {
        // The token is stored before collection, replacing any token left by an earlier call.
        clientTokenProvider.setClientToken(token)
        return deviceDataProvider.collectDeviceData()
    }

    override fun setClientToken(clientToken: String) {
        clientTokenProvider.setClientToken(clientToken)
    }

    override suspend fun generateVaultPaypalRequest(
        braintreeClientToken: String
    ): PaymentMethodRequest {
        val deviceData = onPreGenerateRequest(braintreeClientToken)

        return PaymentMethodRequest.PayPalVaultRequest(
            deviceData = deviceData
        )
    }

    override suspend fun generateRequest(
        paymentSystem: PaymentSystem,
        merchantId: String,
        braintreeClientToken: String,
        total: String,
        currency: String,
        isThreeDSecureAllowed: Boolean
    ): PaymentMethodRequest {
        // Runs before the `when`, so the token is stored and device data collected even when
        // CreditCard then throws.
        val deviceData = onPreGenerateRequest(braintreeClientToken)
        return when (paymentSystem) {
            PaymentSystem.GooglePay ->
                PaymentMethodRequest.GooglePayRequest(
                    merchantId = merchantId,
                    paymentTotal = total,
                    currency = currency,
                    isThreeDSecureAllowed = isThreeDSecureAllowed,
                    deviceData = deviceData
                )

            // Venmo ignores merchantId and isThreeDSecureAllowed.
            PaymentSystem.Venmo ->
                PaymentMethodRequest.VenmoRequest(
                    paymentTotal = total,
                    currency = currency,
                    deviceData = deviceData
                )

            // PayPal ignores the amount fields and builds the same request as
            // generateVaultPaypalRequest.
            PaymentSystem.PayPal ->
                PaymentMethodRequest.PayPalVaultRequest(
                    deviceData = deviceData
                )

            // Cards need card details; use the overload that takes a Card.
            PaymentSystem.CreditCard ->
                throw IllegalArgumentException("Cannot create credit card request from this data")
        }
    }

    override suspend fun generateRequest(
        braintreeClientToken: String,
        card: Card
    ): PaymentMethodRequest {
        val deviceData = onPreGenerateRequest(braintreeClientToken)
        return PaymentMethodRequest.CreditCardRequest(
            card = card,
            deviceData = deviceData
        )
    }

    override suspend fun generateRequest(braintreeClientToken: String, cvv: String): PaymentMethodRequest {
        val deviceData = onPreGenerateRequest(braintreeClientToken)
        return PaymentMethodRequest.CvvRequest(
            cvv = cvv,
            deviceData = deviceData
        )
    }

    override suspend fun generateRequest(
        nonce: String,
        braintreeClientToken: String,
        paymentSystem: PaymentSystem,
        threeDSecureRequest: ThreeDSecureRequest
    ): PaymentMethodRequest {
        val deviceData = onPreGenerateRequest(braintreeClientToken)
        return PaymentMethodRequest.ThreeDSecureParams(
            paymentSystem = paymentSystem,
            nonce = nonce,
            threeDSecureRequest = threeDSecureRequest,
            deviceData = deviceData
        )
    }

    override suspend fun generateVaultVenmoRequest(braintreeClientToken: String): PaymentMethodRequest {
        val deviceData = onPreGenerateRequest(braintreeClientToken)
        return PaymentMethodRequest.VenmoVaultRequest(deviceData = deviceData)
    }

    // Stores the client token and collects device data before building a request.
    private suspend fun onPreGenerateRequest(token: String): DeviceData = collectDeviceData(token)
}
