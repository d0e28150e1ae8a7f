/*
 * Tracks whether the whole app process is in the background, using the process lifecycle.
 * onStateChanged updates the flags, and isBackgroundLongerThan reads them. register must run
 * first, or nothing changes.
 */
package com.mirobex.shared.arch.watcher

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import timing.Duration

object AppStateWatcher : LifecycleEventObserver {
    private var resumed = false
    private var lastBackgroundTime: Long? = null
    private var inBackground = false

    /**
     * With no period, returns whether the app is in the background. Otherwise it compares the time
     * since backgrounding to the period: backgrounded at 1000 ms and checked at 6000 ms with a
     * 3000 ms period gives 5000 > 3000, so true. With no timestamp it also returns true.
     */
    fun isBackgroundLongerThan(forTimePeriod: Duration? = null): Boolean {
        return if (forTimePeriod != null && inBackground) {
            lastBackgroundTime?.run {
                (System.currentTimeMillis() - this) > forTimePeriod.getMillis()
            } ?: true
        } else {
            inBackground
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event.targetState) {
            Lifecycle.State.RESUMED -> {
                inBackground = false
                resumed = true
            }
            Lifecycle.State.CREATED -> {
                // The timestamp is only set when leaving a resumed state.
                if (resumed) {
                    lastBackgroundTime = System.currentTimeMillis()
                }
                resumed = false
                inBackground = true
            }
            Lifecycle.State.INITIALIZED,
            Lifecycle.State.DESTROYED,
            Lifecycle.State.STARTED ->
            {
            }
        }
    }

    fun register(){
        ProcessLifecycleOwner.get().lifecycle.addObserver(this@AppStateWatcher)
    }
}
