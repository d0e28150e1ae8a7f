/*
 * Translates between the two PaymentSystem enums by matching key values; first throws
 * NoSuchElementException when no constant shares the key.
 */
package payments.mapping

import com.mirobex.reactnative.payments.PaymentSystem
import app.payment.PaymentSystem as PaymentSystemType

internal fun PaymentSystemType.toLocalType(): PaymentSystem {
    return PaymentSystem.values().first { it.key == key }
}

internal fun PaymentSystem.toRemoteType(): PaymentSystemType {
    return PaymentSystemType.values().first { it.key == key }
}
