package com.mirobex.features.payments.domain.exceptions

/**
 * The requested payment system cannot be used on this device or for this merchant.
 */
class UnsupportedPaymentException(message: String) : Exception(message)
