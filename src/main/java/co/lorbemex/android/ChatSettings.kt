/*
 * Serialized chat settings; both flags default to null, which keeps an unset flag distinct from
 * false.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

internal data class ChatSettings(
    @SerializedName("email_transcripts") val emailTranscripts: Boolean? = null,

    @SerializedName("message_preview") val messagePreview: Boolean? = null
)
