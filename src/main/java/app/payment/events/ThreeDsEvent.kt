/*
 * Analytics events for a 3-D Secure authentication step: start, success, cancel, and failure
 * before or after verification. Each subclass is a data class that carries its system and sets its
 * own event name. Failures add the error message and code to the base map.
 */
package app.payment.events

import app.payment.PaymentSystem

sealed class ThreeDsEvent : PaymentEvent {
    data class Started(
        override val paymentSystem: PaymentSystem
    ) : ThreeDsEvent() {
        override val name = "gp_payment_3ds_auth_start"
        override val properties
            get() = baseProperties()
    }

    /**
     * Success is reported under the event name ending in _finish.
     */
    data class Successful(
        override val paymentSystem: PaymentSystem
    ) : ThreeDsEvent() {
        override val name = "gp_payment_3ds_auth_finish"
        override val properties
            get() = baseProperties()
    }

    data class Canceled(
        override val paymentSystem: PaymentSystem
    ) : ThreeDsEvent() {
        override val name = "gp_payment_3ds_auth_canceled"
        override val properties
            get() = baseProperties()
    }

    /**
     * Constructor order here is code, message, then system, which differs from
     * PaymentProcessEvent.Failed, so named arguments keep call sites clear.
     */
    data class FailedPreVerification(
        val errorCode: Int,
        val errorMessage: String,
        override val paymentSystem: PaymentSystem
    ) : ThreeDsEvent() {
        override val name = "gp_payment_3ds_auth_failed_pre"
        override val properties
            get() = baseProperties() +
                    ("param_error_braintree" to errorMessage) +
                    ("param_error_code" to errorCode)
    }

    /**
     * Has the same properties as the pre-verification variant; only the event name tells the two
     * apart.
     */
    data class FailedPostVerification(
        val errorCode: Int,
        val errorMessage: String,
        override val paymentSystem: PaymentSystem
    ) : ThreeDsEvent() {
        override val name = "gp_payment_3ds_auth_failed_post"
        override val properties
            get() = baseProperties() +
                    ("param_error_braintree" to errorMessage) +
                    ("param_error_code" to errorCode)
    }
}
