/*
 * Keeps voice-mail and call-recording state in one private SharedPreferences file, reached through
 * the shared store instance. Each write uses apply(), which updates memory at once and writes to
 * disk in the background.
 */
package co.lorbemex.android

import android.content.Context
import android.content.SharedPreferences

internal class VoiceMailPreferences() {
    class Store() {

        fun saveVoiceMail(menuId: Int, reason: String?, context: Context) {
            getPreferences(context).edit().putInt("menu_id", menuId)
                .putString("voice_mail_reason", reason).apply()
        }

        fun saveRecordingPermission(recordingPermission: String, context: Context) {
            getPreferences(context).edit()
                .putString("recording_permission_status", recordingPermission).apply()
        }

        fun markRecordingMessage(context: Context) {
            getPreferences(context).edit()
                .putBoolean("recording_message_status", true).apply()
        }

        fun getPreferences(context: Context): SharedPreferences = context
            .getSharedPreferences("co.lorbemex.android.preferences.app.internal_data", Context.MODE_PRIVATE)

        /**
         * Removes just the four keys the save methods write; other keys in the same file stay.
         */
        fun clearAll(context: Context) {
            getPreferences(context).edit()
                .remove("menu_id")
                .remove("voice_mail_reason")
                .remove("recording_permission_status")
                .remove("recording_message_status").apply()
        }
    }


    companion object {
        @JvmField
        val store: Store = Store()
    }

}
