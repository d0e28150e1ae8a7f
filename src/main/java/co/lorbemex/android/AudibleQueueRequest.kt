/*
 * Request body for a queue audible message lookup; the annotations set each JSON key, menu id
 * defaults to 1 and the nullable fields default to null.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

class AudibleQueueRequest(
        @SerializedName("phone_number") private var phoneNumber: String = "",
        @SerializedName("menu_id") private var menuId: Int = 1,
        @SerializedName("lang") private var language: String? = null,
        @SerializedName("custom_data_signed") private var signedCustomData: String? = null,
        @SerializedName("custom_data_unsigned") private var unsignedCustomData: Map<String, Map<String, Any>>? = null
)
