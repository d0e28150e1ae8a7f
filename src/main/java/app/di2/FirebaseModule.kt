/*
 * Exposes Firebase services and the PerformanceMonitor to Dagger by calling their static
 * getInstance accessors. None of the providers is scoped, so each injection repeats the lookup,
 * and the Firebase lookups require FirebaseApp to be initialized by then.
 */
package app.di2

import app.performance.PerformanceMonitor
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import dagger.Module
import dagger.Provides

@Module
class FirebaseModule {

    /**
     * Analytics, Crashlytics and Messaging all belong to the default FirebaseApp.
     */
    @Provides
    fun provideFirebaseAnalytics(): FirebaseAnalytics = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)

    /**
     * Crashlytics and Messaging take no context argument and resolve against the default app.
     */
    @Provides
    fun provideCrashlytics(): FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    @Provides
    fun provideFirebaseMessaging(): FirebaseMessaging = FirebaseMessaging.getInstance()

    /**
     * Unscoped, so PerformanceMonitor.getInstance() runs on every injection.
     */
    @Provides
    fun provideRemoteConfig(): PerformanceMonitor = PerformanceMonitor.getInstance()
}
