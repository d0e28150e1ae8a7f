/*
 * Serializable holder pairing an auth token string with an optional payload; the fields are
 * mutable so an instance made with the no-argument constructor can be filled in afterwards.
 */
package co.lorbemex.android.api.lib

import androidx.annotation.Keep
import co.lorbemex.android.TokenPayload
import co.lorbemex.android.commons.libs.uson.SerializedName

class AuthToken @Keep constructor() {
    @SerializedName("authToken")
    var authToken: String = ""

    @SerializedName("payload")
    var payload: TokenPayload? = null

    val getAuthToken: String
        get() = authToken

    val getPayload: TokenPayload?
        get() = payload

    constructor(authToken: String, payload: TokenPayload) : this() {
        this.authToken = authToken
        this.payload = payload
    }
}
