/*
 * Extension helpers that wrap raw strings and doubles in the payment value classes. asMerchantId
 * turns null into an empty id.
 */
package payments.values

import java.math.BigDecimal
import java.math.RoundingMode

fun String.asRawValue(): RawValue = RawValue(this)

fun String.asCurrency(): Currency = Currency(this)

fun String.asCvv(): Cvv = Cvv(this)

fun String?.asMerchantId(): Merchant = Merchant(this.orEmpty())

fun String.asNonce(): Nonce = Nonce(this)

/**
 * Parses the double's decimal text rather than its binary value, so 12.345 rounds HALF_UP to
 * "12.35" and 5.0 gives "5.00". NaN or infinite input makes the BigDecimal constructor throw
 * NumberFormatException.
 */
fun Double.formatTotal(): TransactionTotal =
    TransactionTotal(BigDecimal(this.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString())
