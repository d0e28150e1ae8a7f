/*
 * Schedules a one-shot call to onRatingDismissed, 1500 ms later on a fresh Timer thread, made only
 * if the view is still attached.
 */
package co.lorbemex.android

import java.util.Timer
import java.util.TimerTask

class ViewRefreshScheduler(val view: RetryView) {
    fun scheduleRefresh() {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                if (view.isAttached()) {
                    view.onRatingDismissed()
                }
            }
        }, 1500L)
    }
}
