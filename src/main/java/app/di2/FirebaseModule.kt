package app.di2

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import dagger.Module
import dagger.Provides

@Module
class FirebaseModule {

    /**
     * Analytics, Crashlytics and Messaging all take the same tq.a_2.a argument.
     */
    @Provides
    fun provideFirebaseAnalytics(): FirebaseAnalytics = kp.a_2.a(tq.a_2.a)

    @Provides
    fun provideCrashlytics(): FirebaseCrashlytics = bq.a_2.a(tq.a_2.a)

    @Provides
    fun provideFirebaseMessaging(): FirebaseMessaging = uq.a_2.a(tq.a_2.a)

    /**
     * Unscoped, so xq.e_2.c() runs on every injection.
     */
    @Provides
    fun provideRemoteConfig(): xq.e_2 = xq.e_2.c()
}
