// Stand-in for Datadog's Android SDK v1 core (com.datadog.android.Datadog), which no registry
// serves. Only the members the app calls. The JS side initializes the SDK; logs, RUM events and
// user info are kept in memory in place of the upload batches.
package com.datadog.android

import android.content.Context
import com.datadog.android.log.Logger
import com.datadog.android.rum.GlobalRum
import com.datadog.android.rum.RumMonitor
import java.util.concurrent.CopyOnWriteArrayList

object Datadog {
    @Volatile
    private var initialized = false

    /** The user the events are attributed to; null when none is set. */
    @Volatile
    var userId: String? = null
        private set

    /** Log entries written by the Datadog-enabled loggers, oldest first. */
    val logs: MutableList<Logger.Entry> = CopyOnWriteArrayList()

    @JvmStatic
    fun initialize(context: Context) {
        initialized = true
        GlobalRum.registerIfAbsent(RumMonitor())
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    @JvmOverloads
    fun setUserInfo(id: String? = null) {
        userId = id
    }
}
