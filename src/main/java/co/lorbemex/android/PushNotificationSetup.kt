/*
 * Holds the application context and a notification helper; configure posts a task to the main
 * thread, and that task shows a fixed confirmation notification through the companion function.
 */
package co.lorbemex.android

import android.content.Context

class PushNotificationSetup {

    val appContext: Context
    val notificationHelper: NotificationHelper

    constructor(context: Context) {
        // The stored context is the application one, but the helper receives the context exactly
        // as passed.
        this.appContext = context.applicationContext
        notificationHelper = NotificationHelper(context)
    }

    /**
     * Posts a notification confirming that push notifications are configured.
     */
    fun configure() {
        // The notification is shown on the main thread, not on the thread that called configure.
        MainThread.post {
            notifyConfigured(this@PushNotificationSetup)
        }
    }

    companion object {
        fun notifyConfigured(pushSetup: PushNotificationSetup) {
            pushSetup.notificationHelper.showNotification(
                100000,
                "Push notification successfully configured!"
            )
        }
    }
}
