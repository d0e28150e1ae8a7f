/*
 * Drives the app updates module through a JS host on a Robolectric device without the Play Store.
 * There, only the version JS passes decides isUpdateAvailable, and in-app updates are refused.
 */
package reactnative.appupdates

import android.app.Application
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import jshost.JsHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUpdatesReactModuleTest {
    private val js = JsHost(listOf(AppUpdatesReactModule(ReactApplicationContext(RuntimeEnvironment.getApplication())).nativeModule))

    @Test
    fun withoutPlayTheVersionJsKnowsDecides() {
        // This device has no Play Store, so Play's update info fails and the version JS passed is used.
        assertEquals(
            JavaOnlyMap.of("isAvailable", true, "newVersion", "2.1", "canInAppUpdate", false),
            js.call("AppUpdatesModule", "isUpdateAvailable", """[{"newVersion":"2.1"}]""").value,
        )
        // With no newVersion in the argument map, the result is not available and newVersion comes
        // back as an empty string, not null.
        assertEquals(
            JavaOnlyMap.of("isAvailable", false, "newVersion", "", "canInAppUpdate", false),
            js.call("AppUpdatesModule", "isUpdateAvailable", "[{}]").value,
        )

        // launchNativeUpdate rejects here: resolved is false and the message names the unsupported
        // in-app update.
        val launch = js.call("AppUpdatesModule", "launchNativeUpdate")
        assertEquals(false, launch.resolved)
        assertEquals("In app update is not supported", launch.message)
    }
}
