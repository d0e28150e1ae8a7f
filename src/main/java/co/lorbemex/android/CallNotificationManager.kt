/*
 * Builds the ongoing call notification with Mute and Speaker actions, and uses it to make the call
 * service a foreground service. startForegroundNotification builds the notification, starts the
 * foreground state and registers the receiver that listens for the two action broadcasts. The
 * receiver flips a flag in service.callState and then calls the matching service hook. The
 * isForeground flag makes sure these steps run only once.
 */
package co.lorbemex.android

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.app.NotificationCompat
import co.lorbemex.android.service.UjetCallService

internal class CallNotificationManager(
    val service: UjetCallService
) : NotificationHelper(service) {

    /**
     * Set only after the service is in the foreground and the receiver is registered. Nothing here
     * resets it, so later calls to startForegroundNotification do nothing.
     */
    var isForeground = false

    init {
        // This channel id must match the id passed to createBuilder in buildNotification.
        createChannel("ujet_call_channel", R.string.ujet_common_call, NotificationManager.IMPORTANCE_DEFAULT)
    }

    fun buildNotification(message: String): Notification {
        // Prepare the notification with all required arguments.
        val builder =
            createBuilder("ujet_call_channel")
                // Title reflects the name of the calling application.
                .setContentTitle(
                    AppInfoUtils.getAppLabel(context)
                )
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ujet_ic_call_white_img)
                .setCategory(NotificationCompat.CATEGORY_CALL)

        // Build the PendingIntent.
        val pendingFlag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 (S), a PendingIntent must state its mutability.
                // FLAG_UPDATE_CURRENT lets an existing matching intent be reused with new extras.
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        // Request codes 1 and 2 keep the two broadcast PendingIntents distinct. Their action
        // strings match the filter built in startForegroundNotification.
        builder.addAction(
            R.drawable.ujet_ic_mute_img,
            service.getString(R.string.ujet_incall_mute),
            PendingIntent.getBroadcast(
                context, 1, Intent("b_mute_internal"), pendingFlag
            )
        )
        builder.addAction(
            R.drawable.ujet_ic_volume_img,
            service.getString(R.string.ujet_incall_speaker),
            PendingIntent.getBroadcast(
                context, 2, Intent("b_speaker_internal"), pendingFlag
            )
        )

        builder.setContentIntent(createContentIntent(100012))

        val notification = builder.build()
        return notification
    }

    /**
     * Shows the call notification with the given message.
     */
    fun updateNotification(message: String?) {
        if (message == null) {
            return
        }
        // A null message leaves the shown notification as it is. Otherwise the notification is
        // reposted under id 100011 through showNotification.
        showNotification(100011, message)
    }

    fun startForegroundNotification(message: String) {
        if (isForeground) {
            // Already in the foreground.
            return
        }
        val notification = buildNotification(message)
        // The service enters the foreground state before the receiver is registered, with this
        // notification under id 100012.
        service.startForeground(100012, notification)
        // Start service as a foreground.
        Logger3.logInfo("Start CallService as a foreground")
        try {
            val filter = IntentFilter()
            filter.addAction("b_mute_internal")
            filter.addAction("b_speaker_internal")
            // If registration throws IllegalArgumentException, the error is swallowed and
            // isForeground is still set to true. In that case the buttons would send broadcasts
            // that nothing here receives.
            context.registerReceiver(receiver, filter)
        } catch (ignore: IllegalArgumentException) {
            // Ignore a failed receiver registration.
        }
        isForeground = true
    }

    val receiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Each broadcast inverts its flag, so repeated taps alternate (muted false, true,
                // false). The flag changes before the hook runs, so the hook sees the new value.
                if ("b_mute_internal" == intent.action) {
                    service.callState.muted = !service.callState.muted
                    service.onMuteChanged()
                } else if ("b_speaker_internal" == intent.action) {
                    service.callState.connected = !service.callState.connected
                    service.onSpeakerChanged()
                }
            }
        }
}
