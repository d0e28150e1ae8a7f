// Stand-in for expo-notifications' NotificationRequest (expo-notifications is not served).
package expo.modules.notifications.notifications.model

import expo.modules.notifications.notifications.interfaces.NotificationTrigger

class NotificationRequest(val identifier: String, val content: NotificationContent, val trigger: NotificationTrigger)
