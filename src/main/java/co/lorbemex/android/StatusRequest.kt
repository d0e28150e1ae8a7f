/*
 * Request body holding one status string, serialized under the key "status".
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

class StatusRequest(
    @field:SerializedName("status") private var status: String
)
