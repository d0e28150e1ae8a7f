/*
 * Checks the advertising-id worker from scheduling to effect. Starting MainActivity with marketing
 * consent granted must leave exactly one enqueued WorkInfo tagged with the worker's class name.
 * The test then creates the worker through the default WorkerFactory with hand-built
 * WorkerParameters that reuse the queued id and tags. It runs doWork on a separate thread.
 * Finally, it polls Braze's device-data preferences until the installed id appears. The order
 * matters: the id is installed and consent set before the looper idles, so both are in place when
 * the worker runs.
 */
package com.main.mirobex.data.source.schedule

import android.os.Looper
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import co.lorbemex.android.waitFor
import com.main.mirobex.MainActivity
import jshost.JsHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import playservices.PlayServicesAdvertisingId
import start.AppRunner
import java.util.concurrent.Executors

// The main activity's start queues the worker (once); with marketing consent granted, a run,
// created as WorkManager creates it and injected by the app's component, hands the device's
// advertising id to Braze.
@RunWith(AppRunner::class)
@Config(shadows = [PlayServicesAdvertisingId.ShadowAvailability::class])
class BrazeRegisterGaidWorkerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theStartQueuesTheWorkerOnceWhichRegistersTheAdvertisingId() {
        // setup() drives the activity through create, start and resume, which is where the worker
        // gets queued.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        PlayServicesAdvertisingId.install(app, "38400000-8cf0-11bd-b23e-10b96e40000d")
        // Bridge arguments are a JSON array; here it holds one object granting marketing consent.
        JsHost.forApp(app).call("ConsentModule", "updateConsentManager", """[{"marketing":true}]""")
        // Idling the main looper runs the work posted by the activity start and the consent call
        // before the queue is inspected.
        shadowOf(Looper.getMainLooper()).idle()
        // single() enforces "once": a second enqueue from the start would fail here.
        val queued = WorkManager.getInstance(app).getWorkInfosByTag(BrazeRegisterGaidWorker::class.java.name).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, queued.state)

        // One single-thread executor serves as both the background executor and the task executor,
        // so every piece of the worker's work is serialised on one thread.
        val executor = Executors.newSingleThreadExecutor()
        // Input data is empty and the run attempt and generation are 0. The progress and
        // foreground updaters throw, so any attempt by the worker to use them fails the test.
        val parameters = WorkerParameters(
            queued.id, androidx.work.Data.EMPTY, queued.tags, WorkerParameters.RuntimeExtras(),
            0, 0, executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> error("no progress") }, ForegroundUpdater { _, _, _ -> error("no foreground") },
        )
        // The factory returns a nullable worker; the !! turns a failure to create it into an
        // immediate test failure.
        val worker = WorkerFactory.getDefaultWorkerFactory()
            .createWorkerWithDefaultFallback(app, BrazeRegisterGaidWorker::class.java.name, parameters)!!
        // doWork runs on the executor's thread rather than the test thread, matching where
        // WorkManager would run it.
        val result = executor.submit<ListenableWorker.Result> { (worker as BrazeRegisterGaidWorker).doWork() }
        // waitFor polls until the future completes, then compares the outcome with success().
        assertEquals(ListenableWorker.Result.success(), waitFor { if (result.isDone) result.get() else null })
        val braze = app.getSharedPreferences("com.appboy.managers.device_data_provider", 0)
        // The preference write may land after doWork returns, so it is polled as well.
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", waitFor { braze.getString("google_ad_id", null) })
    }
}
