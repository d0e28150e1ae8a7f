// Stand-in for expo-notifications' NotificationAction (expo-notifications is not served).
package expo.modules.notifications.notifications.model

class NotificationAction(val identifier: String, val title: String?, val opensAppToForeground: Boolean)
