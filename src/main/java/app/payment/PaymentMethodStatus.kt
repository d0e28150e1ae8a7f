/*
 * Reports whether a payment method is available and which payment system backs it, with Venmo also
 * tracking app installation.
 */
package app.payment

sealed interface PaymentMethodStatus {
    val isAvailable: Boolean
    val paymentSystem: PaymentSystem?

    data class Common(
        override val isAvailable: Boolean,
        override val paymentSystem: PaymentSystem?
    ) : PaymentMethodStatus

    data class Venmo(
        override val isAvailable: Boolean,
        override val paymentSystem: PaymentSystem?,
        val appInstalled: Boolean
    ) : PaymentMethodStatus
}
