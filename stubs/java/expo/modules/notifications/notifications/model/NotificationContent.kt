// Stand-in for expo-notifications' NotificationContent (expo-notifications is not served): what
// a notification shows, and the payload it carries to JS.
package expo.modules.notifications.notifications.model

import expo.modules.notifications.notifications.enums.NotificationPriority
import org.json.JSONObject

class NotificationContent(
    val title: String?,
    val text: String?,
    val subtitle: String?,
    val body: JSONObject?,
    val sound: String?,
    val badgeCount: Number?,
    val color: Number?,
    val priority: NotificationPriority?,
    val isSticky: Boolean,
)
