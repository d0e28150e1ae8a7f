package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * Optional key and value pair, both null by default, serialized as key and value.
 */
data class ValidAnswer(
        @SerializedName("key") val key: String? = null,
        @SerializedName("value") val value: String? = null
)
