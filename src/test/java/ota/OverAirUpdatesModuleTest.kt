/*
 * Exercises the over-the-air updates module through a JS host under Robolectric. setUpdatesUrl
 * stores an override in shared preferences, and getUpdatesUrl reads it back or else falls back to
 * the URL expo-updates was initialized with. Malformed input is refused, while blank input clears
 * the override.
 */
package ota

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.updates.UpdatesController
import jshost.JsHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OverAirUpdatesModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The module and the assertions share this preferences wrapper, so preferences.url shows
     * exactly what the module wrote.
     */
    private val preferences = OverAirUpdatesPreferences(app.getSharedPreferences("ota", Context.MODE_PRIVATE))
    private val js = JsHost(listOf(OverAirUpdatesModule(ReactApplicationContext(app), preferences).nativeModule))

    @Test
    fun anOverrideUrlIsKeptAndReadBack() {
        // The last js.call argument is the JSON array of the method's arguments; here it holds one
        // map carrying the URL under expo_updates_url.
        assertEquals("""{"resolve":{}}""", js.call("OverAirUpdatesModule", "setUpdatesUrl", """[{"expo_updates_url":"https://updates.example.org/app"}]""").json)

        assertEquals(JavaOnlyMap.of("url", "https://updates.example.org/app"), js.call("OverAirUpdatesModule", "getUpdatesUrl").value)
        assertEquals("https://updates.example.org/app", preferences.url)
    }

    @Test
    fun withoutAnOverrideTheExpoUpdatesUrlIsUsed() {
        // As at app start: expo-updates takes its URL from the manifest.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("expo.modules.updates.EXPO_UPDATE_URL", "https://expo.example.org/app") }
        // Initialization reads the manifest meta-data set just above, so it has to follow that
        // change. With no override stored, getUpdatesUrl must then report the controller's URL.
        UpdatesController.initialize(app, emptyMap())

        assertEquals(
            JavaOnlyMap.of("url", UpdatesController.instance.updateUrl?.toString()),
            js.call("OverAirUpdatesModule", "getUpdatesUrl").value,
        )
    }

    @Test
    fun anInvalidUrlIsRefusedAndABlankOneClearsTheOverride() {
        // Seeding an override first lets the test show that a refused URL leaves the old value in
        // place.
        preferences.url = "https://updates.example.org/app"

        val refused = js.call("OverAirUpdatesModule", "setUpdatesUrl", """[{"expo_updates_url":"not a url"}]""")
        assertEquals("Url is invalid", refused.message)
        assertEquals("https://updates.example.org/app", preferences.url)

        // A URL of only whitespace counts as blank: instead of being refused, it removes the
        // stored override, so url reads null.
        js.call("OverAirUpdatesModule", "setUpdatesUrl", """[{"expo_updates_url":" "}]""")
        assertEquals(null, preferences.url)
    }
}
