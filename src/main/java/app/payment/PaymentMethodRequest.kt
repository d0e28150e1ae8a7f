/*
 * Models each payment method request as a subclass of one sealed class, so a when over it is
 * exhaustive without an else branch. Every subclass carries DeviceData plus whatever that method
 * needs, and reports a fixed PaymentMethodType through a getter; the seven subclasses map to seven
 * distinct types. Imports are aliased, so Cvv, Merchant and TransactionTotal appear here as
 * CvvCode, MerchantId and Total.
 */
package app.payment

import app.payments.nonce.PaymentMethodType
import com.braintreepayments.api.Card
import com.braintreepayments.api.ThreeDSecureRequest
import payments.values.Cvv as CvvCode
import payments.values.Currency
import payments.values.DeviceData
import payments.values.Merchant as MerchantId
import payments.values.Nonce
import payments.values.TransactionTotal as Total

sealed class PaymentMethodRequest {
    abstract val deviceData: DeviceData
    /**
     * Each subclass computes type in a getter rather than in its constructor, so type is left out
     * of the data class equals, hashCode, copy and toString.
     */
    abstract val type: PaymentMethodType

    /**
     * originalNonce uses the Nonce value type, while PaymentClient.createThreeDSecureNonce
     * receives the nonce as a String.
     */
    data class ThreeDSecureParams(
        val paymentSystem: PaymentSystem,
        val originalNonce: Nonce,
        val btRequest: ThreeDSecureRequest,
        override val deviceData: DeviceData,
    ) : PaymentMethodRequest() {
        override val type: PaymentMethodType
            get() = PaymentMethodType.ThreeDSecure
    }

    data class CvvRequest(
        val cvv: CvvCode,
        override val deviceData: DeviceData
    ) : PaymentMethodRequest() {
        override val type: PaymentMethodType
            get() = PaymentMethodType.Cvv
    }

    data class CreditCardRequest(
        val card: Card,
        override val deviceData: DeviceData
    ) : PaymentMethodRequest() {
        override val type: PaymentMethodType
            get() = PaymentMethodType.CreditCard
    }

    data class VenmoVaultRequest(
        override val deviceData: DeviceData
    ) : PaymentMethodRequest() {
        override val type: PaymentMethodType
            get() = PaymentMethodType.VenmoVault
    }

    data class GooglePayRequest(
        val merchantId: MerchantId,
        val total: Total,
        val currency: Currency,
        val isThreeDSecureAllowed: Boolean,
        override val deviceData: DeviceData,
    ) : PaymentMethodRequest() {
        override val type: PaymentMethodType
            get() = PaymentMethodType.GooglePay
    }

    data class PayPalVaultRequest2(
        override val deviceData: DeviceData
    ) : PaymentMethodRequest() {
        override val type: PaymentMethodType
            get() = PaymentMethodType.PayPalVault
    }

    /**
     * Unlike VenmoVaultRequest, which holds only deviceData, this variant also carries a total and
     * a currency.
     */
    data class VenmoRequest2(
        val total: Total,
        val currency: Currency,
        override val deviceData: DeviceData
    ) : PaymentMethodRequest() {
        override val type: PaymentMethodType
            get() = PaymentMethodType.Venmo
    }

}
