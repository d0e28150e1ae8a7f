/*
 * Models quick reply buttons as a sealed hierarchy and builds them from JSON. fromJson reads the
 * title and action strings and picks the subtype from the action value. An unknown action, or a
 * JSON error, yields null.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.entrypoints.log.Logger
import org.json.JSONException
import org.json.JSONObject

sealed class QuickReplyButton(val title: String, val action: String? = null) {

    companion object {
        private val logger = EntryPointFactory.provideEntryPoint(Logger::class.java)

        @JvmStatic
        fun fromJson(jsonString: String): QuickReplyButton? {
            var button: QuickReplyButton? = null

            try {
                // A malformed string, or a missing title or action key, throws JSONException. That
                // exception is logged and the method returns null.
                val json = JSONObject(jsonString)
                val title = json.getString("title")
                val action = json.getString("action")

                // For example, {"title":"Yes","action":"quick_reply"} gives a QuickReplyTextButton
                // titled Yes. An action of "other" matches neither branch and leaves null.
                if (action == "quick_reply") {
                    button = QuickReplyTextButton(title)
                } else if (action == "escalation") {
                    button = EscalationButton(title)
                }
            } catch (e: JSONException) {
                logger.e(e, "Can't parse quick reply button")
            }

            return button
        }
    }
}
