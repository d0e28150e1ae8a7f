/*
 * Turns a string into a Braintree `Card` whose CVV is that string; `toCard` simply delegates to
 * `createCard`.
 */
package app.payments

import com.braintreepayments.api.Card

fun String.toCard(): Card = createCard()

fun String.createCard(): Card =
    Card().apply { setCvv(this@createCard) }
