/*
 * Checks that FirebaseUninitializer.disableFirebase acts only when the shared initialization state
 * says Firebase is on. With the state off, performance collection stays enabled; with it on,
 * collection is turned off and the state is reset to not initialized. Real Firebase singletons are
 * passed in, so FirebaseApp must exist before they are fetched.
 */
package app.startup

import android.app.Application
import android.content.Context
import app.performance.PerformanceMonitor
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirebaseUninitializerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun withdrawnConsentTurnsCollectionOffOnlyWhileFirebaseIsOn() {
        // As FirebaseInitProvider does at process start, from the app's google-services values.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        // The state is backed by the "prefs" shared preferences, and get() yields the instance
        // that the uninitializer shares.
        val state = FirebaseInitializationStateFactory.create { app.getSharedPreferences("prefs", Context.MODE_PRIVATE) }.get()
        val performance = PerformanceMonitor.getInstance()
        val uninitializer = FirebaseUninitializer(
            FirebaseAnalytics.getInstance(app), FirebaseCrashlytics.getInstance(), FirebaseMessaging.getInstance(), performance, state,
        )
        // Starting with collection on makes a change visible.
        performance.setCollectionEnabled(true)

        uninitializer.disableFirebase()
        // The state is not yet initialized, so the call leaves collection as it was.
        assertTrue(performance.isCollectionEnabled)

        state.isInitialized = true
        uninitializer.disableFirebase()
        assertFalse(performance.isCollectionEnabled)
        // The call also resets the state, so a further call would again do nothing.
        assertFalse(state.isInitialized)
    }
}
