/*
 * Asks the auth manager for a token after the phone number lookup, passing the formatted number on
 * success.
 */
package co.lorbemex.android

import co.lorbemex.android.clean.entity.enduser.EndUser

internal class PhoneNumberCallback(
    private val owner: AuthManager,
    private val id: Int,
    private val type: String?,
    private val ender: EndUser
) :
    UseCaseHandler.UseCaseCallback<GetPhoneNumberRequest.PhoneNumberResponse> {

    override fun onSuccess(response: GetPhoneNumberRequest.PhoneNumberResponse) {
        val number = response.phoneNumber
        this.owner.requestAuthToken(this.id, this.type, this.ender, number.formattedNumber)
    }

    /**
     * A failed lookup still requests the token, only without a phone number.
     */
    override fun onError() {
        this.owner.requestAuthToken(this.id, this.type, this.ender, null)
    }
}
