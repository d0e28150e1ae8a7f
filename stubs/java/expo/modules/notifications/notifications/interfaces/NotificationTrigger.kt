// Stand-in for expo-notifications' NotificationTrigger (expo-notifications is not served): what
// made a notification appear, and the channel it is shown on.
package expo.modules.notifications.notifications.interfaces

interface NotificationTrigger {
    val notificationChannel: String?
}
