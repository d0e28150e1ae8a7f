/*
 * Tests the background update path from the JS switch to the download. Enabling updates through
 * the bridge must enqueue the unique periodic work. Then an UpdatesWorker, created through the
 * default WorkerFactory with force-reload input, must download the published bundle exactly once.
 * The package meta-data is patched first so the update URL points at the local server and the
 * runtime version matches the one later published.
 */
package com.main.mirobex.updates

import android.os.Bundle
import android.os.Looper
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import jshost.JsHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppRunner
import updates.UpdatesServer
import java.util.UUID
import java.util.concurrent.Executors

// JS turns background updates on (the periodic UpdatesWorker is scheduled); a run, created
// as WorkManager creates it and injected by the app's component, downloads the published update.
@RunWith(AppRunner::class)
class UpdatesWorkerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun enablingUpdatesSchedulesTheWorkerWhichDownloadsTheUpdate() {
        // use closes the server even when an assertion fails.
        UpdatesServer().use { server ->
            val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
            // The meta-data bundle is created when absent, then given the server URL and runtime
            // version "7"; the publish below uses the same "7".
            info.metaData = (info.metaData ?: Bundle()).apply {
                putString("expo.modules.updates.EXPO_UPDATE_URL", server.url)
                putString("expo.modules.updates.EXPO_RUNTIME_VERSION", "7")
            }
            // Argument is a JSON array with one object turning updates on.
            JsHost.forApp(app).call("BelviNorModule", "setEnabled", """[{"enabled":true}]""")
            shadowOf(Looper.getMainLooper()).idle()
            // Looked up by its unique work name; exactly one ENQUEUED entry is expected.
            val periodic = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork("com.main.mirobex.updates.OtaUpdatesScheduler.PERIODIC_WORK").get()
            assertEquals(listOf(WorkInfo.State.ENQUEUED), periodic.map { it.state })

            server.publish("7", "bundle v2".toByteArray())
            val executor = Executors.newSingleThreadExecutor()
            // A random id and no tags suffice because this run is not tied to the queued periodic
            // work; the input is the worker's own force-reload data. The progress and foreground
            // updaters throw if used.
            val parameters = WorkerParameters(
                UUID.randomUUID(), UpdatesWorker.createForceReloadData(), emptyList(), WorkerParameters.RuntimeExtras(),
                0, 0, executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
                ProgressUpdater { _, _, _ -> error("no progress") }, ForegroundUpdater { _, _, _ -> error("no foreground") },
            )
            val worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(app, UpdatesWorker::class.java.name, parameters) as UpdatesWorker
            // runBlocking waits on doWork in the test thread and compares its result with
            // success().
            assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
            // One download proves the worker fetched the bundle published above rather than
            // skipping it.
            assertEquals(1, server.downloads)
        }
    }
}
