/*
 * Schedules runs of UpdatesWorker through WorkManager, only on unmetered networks. A repeating run
 * happens every two hours, and an on-demand one-time run carries input that makes the worker
 * reload even if it normally would not. Both are unique work under fixed names built from TAG, so
 * cancel can stop both by name, whichever of them is currently enqueued.
 */
package com.main.mirobex.updates

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import scheduling.UpdatesScheduler
import java.util.concurrent.TimeUnit

class OtaUpdatesScheduler(private val workManager: WorkManager) : UpdatesScheduler {

    override fun schedulePeriodic() {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED).build()
        // The first run waits a full two hours. When the worker returns retry, later attempts back
        // off exponentially starting from ten minutes.
        val periodicWorkRequest = PeriodicWorkRequestBuilder<UpdatesWorker>(2, TimeUnit.HOURS)
            .setInitialDelay(2, TimeUnit.HOURS)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()
        // KEEP leaves an already enqueued periodic request untouched, so calling this again does
        // not reset its two-hour timer.
        workManager.enqueueUniquePeriodicWork(PERIODIC_WORK_TAG, ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest)
    }

    override fun scheduleOneTime(delayMillis: Long) {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED).build()
        val oneTimeWorkRequest = OneTimeWorkRequestBuilder<UpdatesWorker>()
            .setInputData(UpdatesWorker.createForceReloadData())
            .setConstraints(constraints)
            .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000L, TimeUnit.MILLISECONDS)
            .build()
        // REPLACE drops any pending one-time run, so the latest delay wins. For example, calling
        // with 5000 and then with 1000 leaves only the 1000 ms run.
        workManager.enqueueUniqueWork(ONE_TIME_WORK_TAG, ExistingWorkPolicy.REPLACE, oneTimeWorkRequest)
    }


    override fun cancel() {
        workManager.cancelUniqueWork(PERIODIC_WORK_TAG)
        workManager.cancelUniqueWork(ONE_TIME_WORK_TAG)
    }

    companion object {
        private const val TAG = "com.main.mirobex.updates.OtaUpdatesScheduler"
        private const val PERIODIC_WORK_TAG = "$TAG.PERIODIC_WORK"
        private const val ONE_TIME_WORK_TAG = "$TAG.ONE_TIME_WORK"
    }
}
