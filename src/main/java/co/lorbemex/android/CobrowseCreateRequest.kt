/*
 * Request body for creating a cobrowse session, serialized under the JSON keys from, code and
 * nonce.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

data class CobrowseCreateRequest(

    @field:SerializedName("from") val from: String,
    @field:SerializedName("code") val code: String,
    @field:SerializedName("nonce") val nonce: String,
)
