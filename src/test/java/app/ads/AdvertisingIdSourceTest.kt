package app.ads

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import playservices.PlayServicesAdvertisingId
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

/**
 * The rule (BrazeRegisterGaidWorker itself waits on the app's component): the id Braze gets is
 * the device's advertising id, and none while the user limits ad tracking.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [PlayServicesAdvertisingId.ShadowAvailability::class])
class AdvertisingIdSourceTest {
    private val app = RuntimeEnvironment.getApplication()

    // The ads-identifier client refuses the main thread (the worker runs on its own); the service
    // connection is delivered on the main looper meanwhile.
    private fun fetch(): String {
        val result = Executors.newSingleThreadExecutor().submit(Callable {
            AdvertisingIdSource.fetchAdvertisingId(AdvertisingIdSource(app))
        })
        while (!result.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result.get()
    }

    @Test
    fun theIdIsGivenOnlyWhileAdTrackingIsAllowed() {
        PlayServicesAdvertisingId.install(app, "38400000-8cf0-11bd-b23e-10b96e40000d")
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", fetch())

        PlayServicesAdvertisingId.install(app, "38400000-8cf0-11bd-b23e-10b96e40000d", limitAdTracking = true)
        val refused = runCatching { fetch() }.exceptionOrNull()
        assertTrue(refused.toString(), (refused as ExecutionException).cause is IOException)
    }
}
