/*
 * Answers whether the app is in the foreground from ProcessLifecycleOwner's state. It also
 * supplies SessionTracker to the injection graph: each get() builds a new tracker over the
 * AuthRepository the provider returns at that moment.
 */
package analytics.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.auth.AuthRepository
import com.datadog.android.rum.RumMonitor
import dagger.internal.Factory
import javax.inject.Provider

/**
 * The app is on screen while its process lifecycle is at least started.
 */
internal fun isApplicationDisplayed(monitor: RumMonitor): Boolean =
    ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

class SessionTrackerFactory(private val authRepositoryProvider: Provider<AuthRepository>) : Factory<SessionTracker> {
    override fun get() = SessionTracker(authRepositoryProvider.get())

    companion object {
        // @JvmStatic lets Java callers write SessionTrackerFactory.create without going through
        // Companion.
        @JvmStatic
        fun create(authRepositoryProvider: Provider<AuthRepository>) = SessionTrackerFactory(authRepositoryProvider)
    }
}
