/*
 * Builds intents with fixed action strings and sends them through LocalBroadcastManager, so only
 * receivers registered with that in-process manager get them. The chat and call pushes copy the
 * caller's whole bundle into the extras, and the upload request adds the media type.
 * createConvertFailedIntent only builds its intent and leaves sending to the caller.
 */
package co.lorbemex.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.lorbemex.android.commons.domain.MediaFile
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object Broadcasts {

    @JvmStatic
    fun createConvertFailedIntent(type: MediaFile.Type, localId: Int): Intent {
        // Photo selects the photo action; every other type, screenshots included, selects the
        // screenshot action.
        return Intent(
            when(type) {
                MediaFile.Type.Photo -> "co.lorbemex.broadcast.photo.convert_failed"
                else -> "co.lorbemex.broadcast.screenshot.convert_failed"
            }
        ).apply {
            putExtra("local_id", localId)
        }
    }

    @JvmStatic
    fun sendCloseSdk(context: Context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("co.lorbemex.broadcast.close_sdk"))
    }

    @JvmStatic
    fun sendMediaStateUpdate(context: Context) {
        val intent = Intent("co.lorbemex.broadcast.smart_action.update_media_state")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    @JvmStatic
    fun sendChatPush(context: Context, extras: Bundle) {
        val intent = Intent("co.lorbemex.broadcast.chat.push")
        intent.putExtras(extras)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    @JvmStatic
    fun sendCallPush(context: Context, extras: Bundle) {
        val intent = Intent("co.lorbemex.broadcast.call.push")
        intent.putExtras(extras)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    @JvmStatic
    fun sendUploadMedias(context: Context, mediaType: MediaFile.Type) {
        val intent = Intent("co.lorbemex.broadcast.smart_action.upload_medias")
        // The constant's name is sent as a plain string, e.g. Photo, so receivers get text rather
        // than the enum value.
        intent.putExtra("media_type", mediaType.name)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
