/*
 * Converts card tokenization input into a Braintree Card by copying each field across.
 */
package payments.mapping

import com.braintreepayments.api.Card
import com.mirobex.reactnative.payments.TokenizeCardParams
import com.mirobex.reactnative.payments.TokenizeCardRequest

internal fun TokenizeCardParams.toCard(): Card {
    return creditCard.toBraintreeCard()
}

internal fun TokenizeCardRequest.toBraintreeCard(): Card {
    return Card().apply {
        setNumber(this@toBraintreeCard.number)
        setCvv(this@toBraintreeCard.cvv)
        setExpirationMonth(this@toBraintreeCard.expirationMonth)
        setExpirationYear(this@toBraintreeCard.expirationYear)
        setCardholderName(this@toBraintreeCard.cardholderName)
        // A missing billing address leaves postal code, street, region and locality null;
        // adminArea1 becomes region and adminArea2 locality.
        setPostalCode(this@toBraintreeCard.billingAddress?.postalCode)
        setStreetAddress(this@toBraintreeCard.billingAddress?.line1)
        setRegion(this@toBraintreeCard.billingAddress?.adminArea1)
        setLocality(this@toBraintreeCard.billingAddress?.adminArea2)
    }
}
