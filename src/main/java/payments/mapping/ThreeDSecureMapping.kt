/*
 * Builds a Braintree 3-D Secure request from the bridge request, converting billing and shipping
 * addresses through the nullable address mapper. Shipping goes into the additional information
 * object, while billing is set directly on the request.
 */
package payments.mapping

import com.braintreepayments.api.ThreeDSecureAdditionalInformation
import com.braintreepayments.api.ThreeDSecurePostalAddress
import com.braintreepayments.api.ThreeDSecureRequest
import com.mirobex.reactnative.payments.ThreeDSecureAddress
import com.mirobex.reactnative.payments.ThreeDSecureRequest2

internal fun ThreeDSecureRequest2.toThreeDSecureRequest(): ThreeDSecureRequest {

    val postalBilling = billingAddress.toPostalAddress()
    val postalShipping = shippingAddress.toPostalAddress()

    val additionalInformation = ThreeDSecureAdditionalInformation().apply {
        setShippingAddress(postalShipping)
    }

    return ThreeDSecureRequest().apply {
        // The amount is passed in its string form, so its formatting follows the amount type's
        // toString.
        setAmount(this@toThreeDSecureRequest.amount.toString())
        setEmail(this@toThreeDSecureRequest.email)
        setBillingAddress(postalBilling)
        setNonce(this@toThreeDSecureRequest.paymentMethodNonce)
        // Version 2 is requested whatever the input says.
        setVersionRequested("2")
        setAdditionalInformation(additionalInformation)

        // When null, the setter is skipped, so the request keeps its own value.
        this@toThreeDSecureRequest.challengeRequested?.let { setChallengeRequested(it) }
    }
}

internal fun ThreeDSecureAddress?.toPostalAddress(): ThreeDSecurePostalAddress? {
    // A null address maps to null rather than to an empty postal address.
    return this?.let {
        ThreeDSecurePostalAddress().apply {
            setGivenName(it.givenName)
            setSurname(it.surname)
            setPhoneNumber(it.phoneNumber)
            setStreetAddress(it.streetAddress)
            setExtendedAddress(it.extendedAddress)
            setLocality(it.locality)
            setRegion(it.region)
            setPostalCode(it.postalCode)
            setCountryCodeAlpha2(it.countryCodeAlpha2)
        }
    }
}
