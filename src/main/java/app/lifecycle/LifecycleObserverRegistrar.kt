/*
 * Adds injected lifecycle observers to each newly created activity that hosts the main activity
 * subcomponent, so those observers then follow that activity's Lifecycle. Only onActivityCreated
 * does any work; the other callbacks are empty.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.core.app.ComponentActivity
import app.di.MainActivityHost

/**
 * Responsible for registering injected lifecycle observers to attach to [androidx.lifecycle.Lifecycle] of the Activity.
 */
class LifecycleObserverRegistrar : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

        // Activities that are not a MainActivityHost, or whose subcomponent or observer list is
        // null, are left untouched.
        val mainActivity = activity as? MainActivityHost ?: return
        val lifecycleObservers = mainActivity.mainActivitySubcomponent?.lifecycleObservers ?: return

        // An activity that implements MainActivityHost must also be a ComponentActivity, or this
        // cast throws.
        val lifecycle = (activity as ComponentActivity).lifecycle
        lifecycleObservers.forEach { observer ->
            lifecycle.addObserver(observer)
        }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
