/*
 * Pairs a returned nonce with its payment method source and device data.
 */
package app.payment

import app.payments.nonce.PaymentMethodType
import payments.values.DeviceData
import payments.values.Nonce

data class NonceResponse(
    val source: PaymentMethodType,
    val nonce: Nonce,
    val deviceData: DeviceData
)
