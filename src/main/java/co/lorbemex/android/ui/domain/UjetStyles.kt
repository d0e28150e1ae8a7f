/*
 * Wraps optional chat styles, mapped from the serialized key "chat".
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class UjetStyles(
        @SerializedName("chat")
        val chat: ChatStyles? = null
)
