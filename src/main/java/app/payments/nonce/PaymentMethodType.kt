/*
 * Lists the payment methods a nonce provider can serve and maps four of them to a PaymentSystem;
 * VenmoVault, Cvv and ThreeDSecure map to null.
 */
package app.payments.nonce

import app.payment.PaymentSystem

enum class PaymentMethodType {
    GooglePay,
    Venmo,
    VenmoVault,
    PayPalVault,
    CreditCard,
    Cvv,
    ThreeDSecure;

    fun paymentSystem(): PaymentSystem? {
        return when (this) {
            GooglePay -> PaymentSystem.GooglePay
            Venmo -> PaymentSystem.Venmo
            PayPalVault -> PaymentSystem.PayPal
            CreditCard -> PaymentSystem.CreditCard
            else -> null
        }
    }
}
