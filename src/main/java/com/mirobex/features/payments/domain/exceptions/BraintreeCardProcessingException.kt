package com.mirobex.features.payments.domain.exceptions

/**
 * Braintree refused to tokenize a card or CVV; the cause is the error it reported.
 */
class BraintreeCardProcessingException(cause: Exception?) : Exception(cause?.message, cause)
