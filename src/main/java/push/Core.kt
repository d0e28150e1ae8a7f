/*
 * Turns each FCM message into an Expo Notification using
 * MiroBexFirebaseMessagingService.createNotification, then posts it through
 * NotificationManagerCompat. The Android channel is created on first use. Token refreshes are only
 * remembered in lastToken, and deleted-message callbacks are only logged. present drops messages
 * that have no title and no text. Its content intent comes from
 * NotificationsService.createNotificationResponseIntent with the default action, so tapping the
 * notification is handled as that notification's response. Color, badge, priority and sound are
 * applied only when the content sets them.
 */
package push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.logging2.Logger2
import com.google.firebase.messaging.RemoteMessage
import com.main.mirobex.R
import com.main.mirobex.data.source.manager.MiroBexFirebaseMessagingService
import expo.modules.notifications.notifications.model.Notification
import expo.modules.notifications.notifications.model.NotificationAction
import expo.modules.notifications.service.NotificationsService

/**
 * The app's own notification pipeline for FCM messages that neither Braze nor support claim: the
 * message becomes an Expo-style Notification and is shown, and a tap on it opens the app with the
 * notification's response.
 */
class Core(private val context: Context) {

    fun onMessageReceived(remoteMessage: RemoteMessage) {
        present(MiroBexFirebaseMessagingService.createNotification(remoteMessage, context))
    }

    fun onNewToken(token: String) {
        // onNewToken is the only writer of lastToken, because the setter is private to the
        // companion.
        lastToken = token
    }

    fun onDeletedMessages() {
        Logger2.logInfoNoProperties(TAG, "Pending messages were deleted on the server")
    }

    private fun present(notification: Notification) {
        val request = notification.notificationRequest
        val content = request.content
        // A data-only message has nothing to show.
        if (content.title == null && content.text == null) return
        // A trigger that names no channel falls back to DEFAULT_CHANNEL_ID. The channel is made
        // before the builder so the id it is given exists on Android O and later.
        val channelId = request.trigger.notificationChannel ?: DEFAULT_CHANNEL_ID
        createChannel(channelId)
        // Sticky content is ongoing and not auto-cancelled, and non-sticky content goes away when
        // tapped. setWhen uses the notification's own date, not the time it arrives.
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(content.title)
            .setContentText(content.text)
            .setSubText(content.subtitle)
            .setWhen(notification.date.time)
            .setOngoing(content.isSticky)
            .setAutoCancel(!content.isSticky)
            .setContentIntent(
                NotificationsService.createNotificationResponseIntent(
                    context,
                    notification,
                    NotificationAction(DEFAULT_ACTION, null, true),
                )
            )
        content.color?.let { builder.setColor(it.toInt()) }
        content.badgeCount?.let { builder.setNumber(it.toInt()) }
        content.priority?.let { builder.setPriority(it.nativeValue) }
        // The literal "default" picks the system's default notification sound. Any other string is
        // parsed as a sound Uri.
        content.sound?.let {
            builder.setSound(
                if (it == "default") RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) else Uri.parse(it)
            )
        }
        // The notification is posted with tag request.identifier and id 0, so a later message with
        // the same identifier replaces the one already shown.
        NotificationManagerCompat.from(context).notify(request.identifier, 0, builder.build())
    }

    private fun createChannel(channelId: String) {
        // Channels exist only from API 26. Older versions return here, and the builder's channel
        // id is not used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // An existing channel is left alone, so its name and importance are not reset on each
        // message.
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    context.getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH,
                )
            )
        }
    }

    companion object {
        private const val TAG = "PushCore"
        const val DEFAULT_CHANNEL_ID = "default"
        const val DEFAULT_ACTION = "expo.modules.notifications.actions.DEFAULT"

        /**
         * The latest FCM token handed to the pipeline, null until the first refresh.
         */
        @Volatile
        var lastToken: String? = null
            private set
    }
}
