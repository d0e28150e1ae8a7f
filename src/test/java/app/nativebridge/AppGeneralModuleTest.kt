/*
 * Drives GeneralModule through JsHost the way JS would, with MediaDrm replaced by a Robolectric
 * shadow whose device id a test can swap. One test checks the SHA-256 hex of the shadow's id, one
 * checks the rejection code when there is no id, and one checks that novusIsReady reaches a
 * listener registered under "test". tearDown unregisters that listener so it cannot carry over
 * into later tests.
 */
package app.nativebridge

import android.app.Application
import android.media.MediaDrm
import com.facebook.react.bridge.ReactApplicationContext
import jshost.JsHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [AppGeneralModuleTest.Widevine::class])
class AppGeneralModuleTest {
    /**
     * A fresh JsHost is built for each test instance, wrapping the module object that
     * GeneralModule exposes to React Native.
     */
    private val js = JsHost(listOf(GeneralModule(ReactApplicationContext(RuntimeEnvironment.getApplication())).module))

    /** The device's Widevine DRM, which holds the device's unique id. */
    @Implements(MediaDrm::class)
    class Widevine {
        // The no-op constructor and close let the module open and release a MediaDrm without any
        // real DRM backend.
        @Implementation
        protected fun __constructor__(uuid: UUID) {}

        // Only "deviceUniqueId" answers, with whatever deviceId currently holds; every other
        // property name gets null.
        @Implementation
        protected fun getPropertyByteArray(name: String): ByteArray? = if (name == "deviceUniqueId") deviceId else null

        @Implementation
        protected fun close() {}

        companion object {
            /**
             * The companion holds this value across tests, so a test that changes it must restore
             * it, as the null-id test does in its finally block.
             */
            var deviceId: ByteArray? = "device-1".toByteArray()
        }
    }

    @After
    fun tearDown() = GeneralModule.unregister("test")

    @Test
    fun visitorIdIsTheHashOfTheDevicesDrmId() {
        // SHA-256 of "device-1", in hex.
        assertEquals(
            """{"resolve":{"id":"03204de92e11fc8c528139be419065920eb83dbff1a4663bbea455aa6e9702bd"}}""",
            js.call("AppGeneralModule", "getVisitorIdentifier").json,
        )
    }

    @Test
    fun withoutADrmIdJsGetsTheCodedError() {
        // With a null id, getPropertyByteArray returns null, so the module has nothing to hash and
        // must reject the call.
        Widevine.deviceId = null
        try {
            assertEquals("E_NO_VISITOR_ID", js.call("AppGeneralModule", "getVisitorIdentifier").code)
        } finally {
            Widevine.deviceId = "device-1".toByteArray()
        }
    }

    @Test
    fun novusIsReadyTellsTheRegisteredListeners() {
        var started = 0
        val listener = object : NovusListener { override fun onNovusStarted() { started++ } }
        GeneralModule.register("test", listener)

        // The promise resolves with an empty object; the listener count below shows that the
        // registered listener was called.
        assertEquals("""{"resolve":{}}""", js.call("AppGeneralModule", "novusIsReady").json)
        // The single registered listener was told exactly once.
        assertEquals(1, started)
    }
}
