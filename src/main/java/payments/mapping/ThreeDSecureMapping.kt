package payments.mapping

import com.braintreepayments.api.ThreeDSecureAdditionalInformation
import com.braintreepayments.api.ThreeDSecurePostalAddress
import com.braintreepayments.api.ThreeDSecureRequest
import com.mirobex.reactnative.payments.ThreeDSecureAddress
import com.mirobex.reactnative.payments.ThreeDSecureRequest2

/**
 * Either address may be null; toPostalAddress then passes null on.
 */
internal fun ThreeDSecureRequest2.toThreeDSecureRequest(): ThreeDSecureRequest {

    val postalBilling = billingAddress.toPostalAddress()
    val postalShipping = shippingAddress.toPostalAddress()

    // Shipping goes into the additional information, billing straight into the request.
    val additionalInformation = ThreeDSecureAdditionalInformation().apply {
        a(postalShipping)
    }

    return ThreeDSecureRequest().apply {
        o(amount.toString())
        r(email)
        p(postalBilling)
        s(paymentMethodNonce)
        t("2")
        n(additionalInformation)

        // Applied only when set; a null challengeRequested leaves the request default.
        challengeRequested?.let { q(it) }
    }
}

/**
 * A null address maps to null instead of an empty postal address.
 */
internal fun ThreeDSecureAddress?.toPostalAddress(): ThreeDSecurePostalAddress? {
    return this?.let {
        ThreeDSecurePostalAddress().apply {
            n(givenName)
            t(surname)
            p(phoneNumber)
            s(streetAddress)
            m(extendedAddress)
            o(locality)
            r(region)
            q(postalCode)
            l(countryCodeAlpha2)
        }
    }
}
