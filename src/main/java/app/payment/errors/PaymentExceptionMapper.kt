/*
 * Translates payment errors, including Braintree SDK exceptions, into a NativeModuleException
 * carrying a fixed error code. The when checks run from top to bottom, so the first matching type
 * decides the code. An existing NativeModuleException is passed through as it is, and any
 * unmatched throwable becomes a generic request failure.
 */
package app.payment.errors

import com.braintreepayments.api.AuthenticationException
import com.braintreepayments.api.AuthorizationException
import com.braintreepayments.api.ConfigurationException
import com.braintreepayments.api.ServerException
import com.braintreepayments.api.UnexpectedException
import com.braintreepayments.api.UpgradeRequiredException
import com.braintreepayments.api.UserCanceledException
import com.mirobex.features.payments.domain.exceptions.UnsupportedPaymentException
import com.mirobex.reactnative.shared.NativeModuleException

class PaymentExceptionMapper {

    fun toNativeModuleException(originalException: Throwable): NativeModuleException {
        return when {
            // Authentication and authorization errors
            originalException is AuthenticationException ||
                originalException is AuthorizationException ||
                originalException is UpgradeRequiredException ||
                // Configuration and server errors
                originalException is ConfigurationException ||
                // Server-side issues
                originalException is ServerException ||
                // Generic unexpected errors
                originalException is UnexpectedException -> {
                createNativeError(
                    originalException,
                    "E_PAYMENTS_PAYMENT_REQUEST_FAILED"
                )
            }

            // A user cancellation gets its own code instead of being reported as a failed request.
            originalException is UserCanceledException -> {
                createNativeError(
                    originalException,
                    "E_PAYMENTS_CANCELED_BY_USER"
                )
            }

            originalException is UnsupportedPaymentException -> {
                createNativeError(
                    originalException,
                    "E_PAYMENTS_PAYMENT_SYSTEM_NOT_SUPPORTED"
                )
            }

            // This covers any IllegalArgumentException, including those thrown by Kotlin require
            // checks.
            originalException is IllegalArgumentException -> {
                createNativeError(
                    originalException,
                    "E_PAYMENTS_BAD_INPUT_DATA"
                )
            }

            // The exception is returned unchanged, so it keeps its existing code and message
            // instead of being wrapped again.
            originalException is NativeModuleException -> originalException

            else -> {
                createNativeError(
                    originalException,
                    "E_PAYMENTS_PAYMENT_REQUEST_FAILED"
                )
            }
        }
    }

    /**
     * Only the code and the message are passed on. A null message becomes "Unknown error". For
     * example, a ServerException with the message "timeout" yields code
     * E_PAYMENTS_PAYMENT_REQUEST_FAILED with the message "timeout".
     */
    fun createNativeError(
        originalException: Throwable,
        code: String
    ) = NativeModuleException(code, originalException.message ?: "Unknown error")
}
