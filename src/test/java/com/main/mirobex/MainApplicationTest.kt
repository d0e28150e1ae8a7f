package com.main.mirobex

import androidx.core.content.pm.ShortcutManagerCompat
import io.reactivex.plugins.RxJavaPlugins
import jshost.JsHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import start.AppRunner
import ujet.UJetRegistry
import co.lorbemex.android.Ujet

// The process start as Android makes it (Robolectric creates MainApplication from the manifest).
@RunWith(AppRunner::class)
class MainApplicationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theProcessStartRunsTheComponentAndTheWholeStartupChain() {
        assertTrue(app is MainApplication)
        assertTrue(MiroBexApplication.startTimeMillis > 0)
        // The component joined the support chat bridge and React Native's package list (the app's own package).
        assertNotNull(UJetRegistry.registrar)
        Ujet.clearUserData() // throws unless Ujet.init ran with this application
        JsHost.forApp(app)
        // An early initializer (Rx error handler) and the last one (Firebase, added with addConfiguration) ran.
        assertNotNull(RxJavaPlugins.getErrorHandler())
        val crashlytics = app.getSharedPreferences("com.google.firebase.crashlytics", 0)
        assertTrue(crashlytics.getBoolean("firebase_crashlytics_collection_enabled", false))
    }

    @Test
    fun theShortcutsFollowTheLogin() {
        val js = JsHost.forApp(app)
        assertEquals("""{"resolve":{}}""", js.call("AuthModule", "login", """[{"token":"tok-1","userId":"42"}]""").json)
        shadowOf(Looper.getMainLooper()).idle()
        val shortcuts = ShortcutManagerCompat.getDynamicShortcuts(app).associate { it.id to it.intent.data.toString() }
        assertEquals(mapOf("profile_id" to "exampleapp://open/account"), shortcuts.filterKeys { it == "profile_id" })
        assertEquals(3, shortcuts.size)

        js.call("AuthModule", "logout")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), ShortcutManagerCompat.getDynamicShortcuts(app))
    }
}
