// Stand-in for expo-notifications' FirebaseNotificationTrigger (expo-notifications is not
// served): a notification triggered by an FCM message, shown on the message's channel.
package expo.modules.notifications.notifications.model.triggers

import com.google.firebase.messaging.RemoteMessage
import expo.modules.notifications.notifications.interfaces.NotificationTrigger

class FirebaseNotificationTrigger(val remoteMessage: RemoteMessage) : NotificationTrigger {
    override val notificationChannel: String?
        get() = remoteMessage.notification?.channelId ?: remoteMessage.data["channelId"]
}
