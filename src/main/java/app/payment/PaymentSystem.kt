/*
 * Lists the supported payment systems, each with a lowercase string key.
 */
package app.payment

enum class PaymentSystem(val key: String) {
    GooglePay("google_pay"),
    Venmo("venmo"),
    PayPal("paypal"),
    CreditCard("credit_card");

    companion object
}
