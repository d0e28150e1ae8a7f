// Stand-in for expo-notifications' NotificationsService (expo-notifications is not served): the
// intent a notification response (a tap on it or on one of its actions) is delivered by. Here it
// opens the app's launch activity with the notification's identifier, the action and the payload.
package expo.modules.notifications.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import expo.modules.notifications.notifications.model.Notification
import expo.modules.notifications.notifications.model.NotificationAction

class NotificationsService {
    companion object {
        const val NOTIFICATION_KEY = "expo.modules.notifications.notification.identifier"
        const val ACTION_KEY = "expo.modules.notifications.action.identifier"
        const val PAYLOAD_KEY = "expo.modules.notifications.notification.body"

        fun createNotificationResponseIntent(
            context: Context,
            notification: Notification,
            action: NotificationAction,
        ): PendingIntent {
            val request = notification.notificationRequest
            val intent = (context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent())
                .setPackage(context.packageName)
                .putExtra(NOTIFICATION_KEY, request.identifier)
                .putExtra(ACTION_KEY, action.identifier)
                .putExtra(PAYLOAD_KEY, request.content.body?.toString())
            if (action.opensAppToForeground) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return PendingIntent.getActivity(
                context,
                request.identifier.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }
    }
}
