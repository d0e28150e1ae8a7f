package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * The body the support server sends with an error status.
 */
class ErrorResponse {
    @SerializedName("message")
    var message: String? = null

    @SerializedName("reason")
    var reason: String? = null
}
