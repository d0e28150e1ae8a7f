package ow

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.main.mirobex.data.source.schedule.BrazeRegisterGaidWorker
import java.util.concurrent.TimeUnit

/**
 * Schedules the background jobs that wait until the app has been on screen for a while (the
 * main activity starts it): the Braze advertising-id registration.
 */
class DelayedJobScheduler(private val workManager: WorkManager) {
    fun start() {
        // KEEP: a job already waiting is not pushed back by a later start.
        workManager.enqueueUniqueWork(
            BRAZE_REGISTER_GAID,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequest.Builder(BrazeRegisterGaidWorker::class.java)
                .setInitialDelay(START_DELAY_SECONDS, TimeUnit.SECONDS)
                .build(),
        )
    }

    companion object {
        const val BRAZE_REGISTER_GAID = "braze_register_gaid"
        const val START_DELAY_SECONDS = 10L
    }
}
