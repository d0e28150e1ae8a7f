/*
 * A Dagger factory that builds a new FirebaseInitializationState on every get(), over the
 * SharedPreferences the provider returns at that time.
 */
package app.startup

import android.content.SharedPreferences
import dagger.internal.Factory
import javax.inject.Provider

class FirebaseInitializationStateFactory(private val prefsProvider: Provider<SharedPreferences>) : Factory<FirebaseInitializationState> {
    /**
     * Nothing is cached, so each call gives a separate state object.
     */
    override fun get() = FirebaseInitializationState(prefsProvider.get())

    companion object {
        @JvmStatic
        fun create(prefsProvider: Provider<SharedPreferences>) = FirebaseInitializationStateFactory(prefsProvider)
    }
}
