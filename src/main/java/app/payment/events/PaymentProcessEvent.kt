/*
 * Analytics events for the lifecycle of one payment process: start, finish, cancel and failure.
 * Each subclass sets its own event name. Each builds its properties by adding its extra entries to
 * the base map, which carries the payment system.
 */
package app.payment.events

import app.payment.PaymentSystem

sealed class PaymentProcessEvent : PaymentEvent {
    data class Start(
        override val paymentSystem: PaymentSystem,
        val paymentInfo: PaymentInfo
    ) : PaymentProcessEvent() {
        override val name = "gp_payment_process_start"
        /**
         * Adds the PaymentInfo object itself as one value, not its total and currency as separate
         * entries.
         */
        override val properties
            get() =
                baseProperties() +
                        ("param_payment_calculation" to paymentInfo)

        /**
         * Currency may be null when the constructor is called directly, but create only accepts a
         * non-null currency.
         */
        data class PaymentInfo(
            val total: String,
            val currency: String?
        ) {
            companion object {
                fun create(total: String, currency: String): PaymentInfo =
                    PaymentInfo(total, currency)
            }
        }
    }

    /**
     * Finish and Failed are plain classes, so unlike Start and Canceled they get no value equality
     * or generated toString.
     */
    class Finish(
        override val paymentSystem: PaymentSystem
    ) : PaymentProcessEvent() {
        override val name = "gp_payment_process_finish"
        override val properties
            get() = baseProperties()
    }

    data class Canceled(
        override val paymentSystem: PaymentSystem
    ) : PaymentProcessEvent() {
        override val name = "gp_payment_process_canceled"
        override val properties
            get() = baseProperties()
    }

    class Failed(
        override val paymentSystem: PaymentSystem,
        val errorCode: Int,
        val errorMessage: String
    ) : PaymentProcessEvent() {
        override val name = "gp_payment_process_failed"
        /**
         * The error message goes under the param_error_braintree key, with the code next to it.
         * Map plus Pair returns a new map, so the base map itself is left as it was.
         */
        override val properties
            get() = baseProperties() +
                    ("param_error_braintree" to errorMessage) +
                    ("param_error_code" to errorCode)
    }
}
