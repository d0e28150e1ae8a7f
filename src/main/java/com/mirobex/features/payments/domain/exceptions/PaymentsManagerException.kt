/*
 * Wraps a payment failure and tells whether its cause is a Braintree user cancellation.
 */
package com.mirobex.features.payments.domain.exceptions

import com.braintreepayments.api.UserCanceledException

class PaymentsManagerException(override val cause: Throwable) : Exception() {
    val isUserCanceled: Boolean
        get() = cause is UserCanceledException
}
