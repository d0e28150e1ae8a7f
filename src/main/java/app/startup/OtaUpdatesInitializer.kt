/*
 * Starts the Expo updates controller, passing an update URL only when the preferences hold one. It
 * then watches the periodic OTA work by its unique name. Any exception from either step is caught
 * and logged to Datadog, so it is not thrown out of initialize.
 */
package app.startup

import android.content.Context
import android.net.Uri
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import app.backgroundupdate.BackgroundUpdateEvents
import app.logging2.Logger2
import app.logging.LogDestination
import com.main.mirobex.MiroBexApplication.ApplicationInitializer
import expo.modules.updates.UpdatesController
import ota.OverAirUpdatesPreferences

class OtaUpdatesInitializer(
    private val overAirUpdatesPreferences: OverAirUpdatesPreferences,
    private val workManager: WorkManager,
) : ApplicationInitializer {

    override fun initialize(context: Context) {
        try {
            UpdatesController.initialize(
                context,
                buildMap {
                    // The map gets one entry when a URL string is stored and stays empty
                    // otherwise.
                    overAirUpdatesPreferences.url?.let {
                        put("updateUrl", Uri.parse(it))
                    }
                },
            )
            observePeriodicWork()
        } catch (e: Exception) {
            Logger2.logThrowableEvent(
                tag = "OtaUpdatesControllerInitializer",
                message = "OTA UpdatesController initialization failed",
                attributes = emptyMap(),
                throwable = e,
                destinations = listOf(LogDestination.DATADOG),
            )
        }
    }

    private fun observePeriodicWork() {
        workManager.getWorkInfosLiveData(
            WorkQuery.Builder.fromUniqueWorkNames(
                listOf(OTA_PERIODIC_WORK_NAME),
            ).build(),
        ).observeForever { workInfos ->
            // Reports the update as scheduled once the periodic work is enqueued
            if (workInfos.any { it.state == WorkInfo.State.ENQUEUED }) {
                BackgroundUpdateEvents.reportScheduled()
            }
        }
    }

    companion object {
        /**
         * This must match the unique name the periodic work is enqueued under, or the query
         * returns no work.
         */
        private const val OTA_PERIODIC_WORK_NAME =
            "com.main.mirobex.updates.OtaUpdatesScheduler.PERIODIC_WORK"
    }
}
