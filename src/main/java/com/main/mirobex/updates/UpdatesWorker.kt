/*
 * Runs a background update in two gated phases, first checking for an update and then installing
 * it. Each phase runs only when AppStateWatcher.isBackgroundLongerThan(), called with no argument,
 * reports true; otherwise the phase is skipped. Outcomes go to BackgroundUpdateEvents, and the
 * install phase runs inside a trace. A successful install leads to a reload decision based on the
 * force flag from input data, an hour in the background, and whether a React instance is active.
 * Outcomes that are neither final success nor final failure return retry while attempts remain,
 * and WorkManager then reschedules the run with backoff.
 */
package com.main.mirobex.updates

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import app.backgroundupdate.BackgroundUpdateEvents
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.mirobex.shared.arch.watcher.AppStateWatcher
import card.bin.Container
import app.logging2.Logger2
import timing.Duration
import app.tracing3.GlobalTracer
import app.update.Failure
import app.update.Idle
import app.update.UpdateInfo
import app.update.UpdateSource
import workinfo.finishedDetails
import workinfo.logMessage
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class UpdatesWorker(
    private val appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * Filled by the injection at the start of doWork. Reading it before that throws, because it is
     * lateinit.
     */
    @Inject
    lateinit var updatesFetcher: UpdateSource

    /**
     * Casts the application context to ReactApplication, so the application class must implement
     * it or this getter throws ClassCastException.
     */
    private val reactHost: ReactInstanceManager?
        get() = (appContext.applicationContext as ReactApplication)
            .reactNativeHost
            .reactInstanceManager

    override suspend fun doWork(): Result {
        // Must run before any use of updatesFetcher below.
        Container.of(applicationContext).inject(this)
        BackgroundUpdateEvents.reportStarted()

        val forceReload = inputData.getBoolean(FORCE_RELOAD_KEY, false)

        val checkFetcher = updatesFetcher
        log("Check for update started")
        // Pairs the WorkManager result with the raw check state. The state is null when the check
        // was skipped because the gate said no.
        val (checkResult, checkState) =
            if (!AppStateWatcher.isBackgroundLongerThan()) {
                resolveAttemptResult().also {
                    log("The app is in the foreground; ${it.logMessage()}")
                } to null
            } else {
                val checkUpdateResult = checkFetcher.checkForUpdate()
                when (checkUpdateResult) {
                    // Idle maps to a plain failure with no retry, Failure to retry-or-failure, and
                    // UpdateInfo to success.
                    Idle -> Result.failure()
                    is Failure -> resolveAttemptResult()
                    is UpdateInfo -> Result.success()
                }.also {
                    log(
                        "Check for update ${checkUpdateResult.logMessage()}; " +
                            "${it.logMessage()}"
                    )
                } to checkUpdateResult
            }

        // Any non-success result stops the run here. UpdateInfo never reaches this branch, and
        // Idle is reported as a completed run that found no update.
        if (checkResult !is Result.Success) {
            when (checkState) {
                is Failure -> BackgroundUpdateEvents.reportFailure(
                    checkState.exception.message
                )
                Idle -> BackgroundUpdateEvents.reportSuccess(false)
                null -> BackgroundUpdateEvents.reportFailure("Some error happened")
                else -> {}
            }
            return checkResult
        }

        // The background gate is checked again before installing. Whatever the outcome, the
        // finished state is added to the trace context.
        val (fetchResult, fetchState) = GlobalTracer.instance.traceCoroutine(
            traceName = "android.performance.ota.updateDownload",
            scenarios = emptyArray()
        ) { context ->
            val installFetcher = updatesFetcher
            log("Fetch update started")
            if (!AppStateWatcher.isBackgroundLongerThan()) {
                resolveAttemptResult().also {
                    log("The app is in the foreground; ${it.logMessage()}")
                } to null
            } else {
                val installResult = installFetcher.installUpdate()
                when (installResult) {
                    Idle -> Result.failure()
                    is Failure -> resolveAttemptResult()
                    is UpdateInfo -> Result.success()
                }.also {
                    log(
                        "Fetch update ${installResult.logMessage()}; " +
                            it.logMessage()
                    )
                } to installResult
            }.also { (_, state) ->
                context.putAll(finishedDetails(state))
            }
        }

        // A null state, from a skipped install, falls to else and is reported as a failure.
        when (fetchState) {
            is Failure -> BackgroundUpdateEvents.reportFailure(fetchState.exception.message)
            Idle -> BackgroundUpdateEvents.reportSuccess(false)
            is UpdateInfo -> BackgroundUpdateEvents.reportSuccess(true)
            else -> BackgroundUpdateEvents.reportFailure("Some error happened")
        }

        // Only a successful install moves on to the reload step; any other result is returned
        // unchanged.
        return if (fetchResult is Result.Success) {
            performReload(forceReload)
        } else {
            fetchResult
        }
    }


    private fun log(message: String) {
        Logger2.instance.logInfoNoProperties(tag = "BelviNorWorker", message = message)
    }

    /**
     * For example, with forceReload false and the app in the background for 30 minutes, this
     * returns false and performReload falls back to resolveAttemptResult.
     */
    private fun isReloadDue(forceReload: Boolean): Boolean {
        // restart the app reload process if the app was moved to background >= 1 hours back
        return forceReload || AppStateWatcher.isBackgroundLongerThan(Duration(1, TimeUnit.HOURS))
    }

    private fun hasActiveReactContext(): Boolean {
        // return false if there is no active instance
        return reactHost?.currentReactContext?.hasActiveReactInstance() ?: false
    }

    /**
     * If a reload is not due, the result is retry while attempts remain. With no active React
     * context the result is success, and otherwise the result follows hasPendingUpdate.
     */
    private suspend fun performReload(forceReload: Boolean): Result {
        log("try to reload")
        val result = when {
            !isReloadDue(forceReload) -> {
                // return back-off if the app is in the foreground
                resolveAttemptResult().also {
                    log("The app is in the foreground; ${it.logMessage()}")
                }
            }

            !hasActiveReactContext() -> {
                Result.success()
            }

            else -> {
                if (updatesFetcher.hasPendingUpdate()) Result.success() else Result.failure()
            }
        }.also {
            log("reload finished with result : ${it.logMessage()}")
        }
        return result
    }

    private fun resolveAttemptResult(): Result {
        // runAttemptCount starts at 0, so runs with counts 0, 1 and 2 return retry, and the run
        // with count 3 returns failure.
        return if (runAttemptCount < MAX_ATTEMPT_COUNT) Result.retry() else Result.failure()
    }

    companion object {

        /**
         * doWork reads this flag under FORCE_RELOAD_KEY, and a missing key counts as false.
         */
        fun createForceReloadData(): Data = Data.Builder()
            .putBoolean(FORCE_RELOAD_KEY, true)
            .build()
        private const val FORCE_RELOAD_KEY = "FORCE_RELOAD_KEY"
        private const val MAX_ATTEMPT_COUNT = 3
    }

}
