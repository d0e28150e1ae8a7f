/*
 * Background work that reads the device's advertising ID and hands it to Braze, reporting success
 * or failure to WorkManager.
 */
package com.main.mirobex.data.source.schedule

import app.ads.AdvertisingIdSource
import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.Worker
import com.braze.Braze
import card.bin.DeviceDataProvider
import javax.inject.Inject

class BrazeRegisterGaidWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    @Inject
    lateinit var braze: Braze

    @Inject
    lateinit var advertisingManager: AdvertisingIdSource

    override fun doWork(): Result {
        DeviceDataProvider.fromContext(applicationContext).inject(this)
        return try {
            // blockingGet waits on the worker thread for the async lookup; an error or a
            // non-String result throws and becomes Result.failure, so WorkManager does not retry
            // it.
            val gaid = advertisingManager.fetchAdvertisingIdAsync().blockingGet() as String
            braze.setGoogleAdvertisingId(gaid, false)
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }

    companion object
}
