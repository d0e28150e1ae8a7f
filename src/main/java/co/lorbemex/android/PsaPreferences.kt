/*
 * Reads and writes one private SharedPreferences file of stored configuration: a selected channel,
 * a menu id, a voicemail reason, a deflection type and the enabled smart actions. saveConfig
 * writes every value in one editor batch. The getters read single keys back with fixed defaults,
 * and clear empties the file. Each method opens the file by name from the given Context, so the
 * class itself keeps no state.
 */
package co.lorbemex.android

import android.content.Context

class PsaPreferences {
    companion object Helper {
        fun getSelectedChannel(context: Context): String {
            val sharedPreferences = context.getSharedPreferences("co.lorbemex.android.preferences.psa.config", Context.MODE_PRIVATE)
            // Returns "ChannelNone" when the key is absent. Saving a null channel removes the key,
            // because SharedPreferences treats putting a null string as a remove.
            return sharedPreferences.getString("channel_selected", "ChannelNone") ?: "ChannelNone"
        }

        fun getDeflectionType(context: Context): String? {
            val sharedPreferences = context.getSharedPreferences("co.lorbemex.android.preferences.psa.config", Context.MODE_PRIVATE)
            return sharedPreferences.getString("deflection_type", null)
        }

        fun getSmartActions(context: Context): ArrayList<RequestType> {
            val sharedPreferences = context.getSharedPreferences("co.lorbemex.android.preferences.psa.config", Context.MODE_PRIVATE)
            val result = ArrayList<RequestType>()
            val names = sharedPreferences.getStringSet("enbled_smart_actions", setOf())
            if (names != null) {
                // Iterates the enum rather than the stored set, so results follow RequestType
                // declaration order and any stored name that matches no constant is dropped.
                for (v in RequestType.values()) {
                    if (names.contains(v.name)) {
                        result.add(v)
                    }
                }
            }
            return result
        }

        fun getMenuId(context: Context): Int {
            val sharedPreferences = context.getSharedPreferences("co.lorbemex.android.preferences.psa.config", Context.MODE_PRIVATE)
            // Integer.MIN_VALUE means that no menu id was saved.
            return sharedPreferences.getInt("menu_id", Integer.MIN_VALUE)
        }

        fun getVoiceMailReason(context: Context): String? {
            val sharedPreferences = context.getSharedPreferences("co.lorbemex.android.preferences.psa.config", Context.MODE_PRIVATE)
            return sharedPreferences.getString("voice_mail_reason", null)
        }

        fun clear(context: Context) {
            val sharedPreferences = context.getSharedPreferences("co.lorbemex.android.preferences.psa.config", Context.MODE_PRIVATE)
            // apply() updates the in-memory values at once and writes them to disk in the
            // background.
            sharedPreferences.edit().clear().apply()
        }

        fun saveConfig(context: Context, selectedChannel: String?, menuId: Int, voiceMailReason: String?,
                       deflectionType: String?, email: String?,
                       skipEnabled: Boolean, enabledSmartActions: Set<String>) {
            val sharedPreferences = context.getSharedPreferences("co.lorbemex.android.preferences.psa.config", Context.MODE_PRIVATE)
            // All values go into one edit, so they become visible together when apply() runs.
            sharedPreferences.edit()
                    .putString("channel_selected", selectedChannel)
                    .putInt("menu_id", menuId)
                    .putString("voice_mail_reason", voiceMailReason)
                    .putString("email", email)
                    .putString("deflection_type", deflectionType)
                    .putBoolean("skip_enabled", skipEnabled)
                    .putStringSet("enbled_smart_actions", enabledSmartActions)
                    .apply()
        }
    }
}
