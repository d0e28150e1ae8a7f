/*
 * Each time an activity starts, its class simple name is logged as a screen through Logger2, but
 * only when it differs from the last name logged. Every other lifecycle callback does nothing.
 */
package app.startup2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.logging2.Logger2

class ActivityNameTracker : Application.ActivityLifecycleCallbacks {
    private var lastActivityName: String? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) {
        val activityName: String = activity.javaClass.simpleName

        // Only back-to-back repeats are skipped: starts of A, A, B, A log A, B, A, because only
        // the latest name is kept.
        if (activityName != lastActivityName) {
            lastActivityName = activityName
            Logger2.logScreen(activityName)
        }
    }

    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
