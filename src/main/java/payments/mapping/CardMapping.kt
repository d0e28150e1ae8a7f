package payments.mapping

import com.braintreepayments.api.Card
import com.mirobex.reactnative.payments.TokenizeCardParams
import com.mirobex.reactnative.payments.TokenizeCardRequest

/**
 * Only the nested creditCard is used from the params.
 */
internal fun TokenizeCardParams.toCard(): Card {
    return creditCard.toBraintreeCard()
}

internal fun TokenizeCardRequest.toBraintreeCard(): Card {
    return Card().apply {
        setNumber(number)
        setCvv(cvv)
        setExpirationMonth(expirationMonth)
        setExpirationYear(expirationYear)
        setCardholderName(cardholderName)
        // A missing billingAddress passes null for all four billing fields.
        setPostalCode(billingAddress?.postalCode)
        setStreetAddress(billingAddress?.line1)
        setRegion(billingAddress?.adminArea1)
        setLocality(billingAddress?.adminArea2)
    }
}
