/*
 * Tests UpdatesFetcher against a local UpdatesServer that serves update manifests. Each test
 * clears UpdatesController's static fields and initializes it again, then points the app's
 * manifest metadata at the server with runtime version "7". The first test walks through check,
 * install and a second check while counting downloads. The second test uses the URL of a closed
 * server to get a Failure.
 */
package app.scheduling

import android.app.Application
import android.os.Bundle
import app.update.Failure
import app.update.Idle
import app.update.UpdateInfo
import expo.modules.updates.UpdatesController
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import updates.UpdatesServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdatesFetcherTest {
    /**
     * A getter, so each use reads the current application instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Robolectric keeps static state between test classes: start from a fresh controller.
        listOf("controller", "configuration").forEach {
            // Reflection sets the static "controller" and "configuration" fields to null so that
            // initialize builds them again.
            UpdatesController::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        UpdatesController.initialize(app, emptyMap())
    }

    private fun pointUpdatesAt(url: String) {
        // Edits the package info that the package manager hands out, so the updates library reads
        // these metadata values.
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        // Existing metadata is kept, and the two keys are added to it or overwritten.
        info.metaData = (info.metaData ?: Bundle()).apply {
            putString("expo.modules.updates.EXPO_UPDATE_URL", url)
            putString("expo.modules.updates.EXPO_RUNTIME_VERSION", "7")
        }
    }

    @Test
    fun `a new update is found, downloaded once and left pending`() = runBlocking {
        UpdatesServer().use { server ->
            pointUpdatesAt(server.url)
            val fetcher = UpdatesFetcher(app)
            // The server has published nothing yet, so the check finds no update.
            assertEquals(Idle, fetcher.checkForUpdate())

            // This update targets runtime "6", not the app's "7", so the check must return the
            // next one, matched by its id.
            server.publish("6", "old runtime".toByteArray())
            val id = server.publish("7", "bundle v2".toByteArray())
            val found = fetcher.checkForUpdate() as UpdateInfo
            assertEquals(id, JSONObject(found.manifest.manifestString).getString("id"))
            // A check alone downloads nothing, so nothing is pending yet.
            assertFalse(fetcher.hasPendingUpdate())

            assertTrue(fetcher.installUpdate() is UpdateInfo)
            assertTrue(fetcher.hasPendingUpdate())
            assertEquals(1, server.downloads)
            // After installing, the same update is not offered again, and the second install is a
            // no-op with no second download.
            assertEquals(Idle, fetcher.checkForUpdate())
            assertEquals(Idle, fetcher.installUpdate())
            assertEquals(1, server.downloads)
        }
    }

    @Test
    fun `an unreachable updates server is a failure`() = runBlocking {
        // use closes the server when the block ends, so the URL points at nothing that is
        // listening.
        val url = UpdatesServer().use { it.url }
        pointUpdatesAt(url)
        assertTrue(UpdatesFetcher(app).checkForUpdate() is Failure)
    }
}
