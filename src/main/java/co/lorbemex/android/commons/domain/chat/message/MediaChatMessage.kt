/*
 * Abstract base for sendable messages that carry a MediaFile. One constructor takes only a local
 * id and timestamp; the other also takes a sid and message index.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.domain.chat.message.base.SendableChatMessage
import co.lorbemex.android.commons.util.Preconditions
import java.util.Date

abstract class MediaChatMessage : SendableChatMessage {

    val mediaFile: MediaFile

    constructor(
            localId: Int,
            timestamp: Date,
            mediaFile: MediaFile
    ) : super(localId, timestamp) {
        // Each constructor assigns the val exactly once, after passing it through
        // Preconditions.checkNotNull.
        this.mediaFile = Preconditions.checkNotNull(mediaFile)
    }

    constructor(
            localId: Int,
            sid: String,
            timestamp: Date,
            mediaFile: MediaFile,
            messageIndex: Long
    ) : super(localId, sid, timestamp, messageIndex) {
        this.mediaFile = Preconditions.checkNotNull(mediaFile)
    }
}
