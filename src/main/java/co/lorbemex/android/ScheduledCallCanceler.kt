package co.lorbemex.android

import android.app.NotificationManager
import android.content.Context

/**
 * When the end user cancels a scheduled call, a pending incoming-call notification for it goes
 * too.
 */
internal object ScheduledCallCanceler {
    fun cancel(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(100013)
    }
}
