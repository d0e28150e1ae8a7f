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
        z(number)
        v(cvv)
        w(expirationMonth)
        x(expirationYear)
        u(cardholderName)
        // A missing billingAddress passes null for all four billing fields.
        A(billingAddress?.postalCode)
        C(billingAddress?.line1)
        B(billingAddress?.adminArea1)
        y(billingAddress?.adminArea2)
    }
}
