package notificationcontent

import android.content.ContentResolver
import android.content.Context
import expo.modules.notifications.notifications.enums.NotificationPriority
import expo.modules.notifications.notifications.model.NotificationContent
import org.json.JSONObject

/**
 * Reads a notification's content from a flat push payload: title, message, subtitle, body (a JSON
 * string), sound, badge, color, priority and sticky. A sound other than "default" is looked up
 * among the app's raw resources.
 */
class PayloadContentBuilder(private val context: Context) {
    private var payload = JSONObject()

    fun withPayload(payload: JSONObject): PayloadContentBuilder = apply { this.payload = payload }

    fun build(): NotificationContent = NotificationContent(
        title = string("title"),
        text = string("message"),
        subtitle = string("subtitle"),
        body = string("body")?.let { runCatching { JSONObject(it) }.getOrNull() },
        sound = string("sound")?.let(::soundUri),
        badgeCount = string("badge")?.toIntOrNull(),
        color = string("color")?.toIntOrNull(),
        priority = string("priority")?.let(NotificationPriority::fromEnumValue),
        isSticky = string("sticky").toBoolean(),
    )

    private fun string(key: String): String? = payload.optString(key).takeIf { payload.has(key) && it.isNotEmpty() }

    private fun soundUri(name: String): String? {
        if (name == "default") return name
        val id = context.resources.getIdentifier(name.substringBeforeLast('.'), "raw", context.packageName)
        return if (id == 0) null else "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$id"
    }
}
