package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * The support server's answer to a sent email: the id it stored it under.
 */
class ChatMessageResult {
    @SerializedName("id")
    var id: Int = 0
}
