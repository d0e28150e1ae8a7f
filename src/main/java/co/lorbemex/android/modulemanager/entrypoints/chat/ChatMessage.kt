package co.lorbemex.android.modulemanager.entrypoints.chat

import org.json.JSONObject

/**
 * A message a chat transport carries: it travels as its JSON form.
 */
interface ChatMessage {
    fun toJson(): JSONObject

    fun toMap(): Map<String, Any> = emptyMap()
}
