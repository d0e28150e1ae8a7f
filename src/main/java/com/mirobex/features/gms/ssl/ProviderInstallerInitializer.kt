package com.mirobex.features.gms.ssl

import android.content.Context
import app.logging.LogDestination
import app.logging2.Logger2
import app.startup.ProviderInstallerResult
import cn.a_2
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import t2.b_2

class ProviderInstallerInitializer : b_2<ProviderInstallerResult> {
    override fun a(context: Context): ProviderInstallerResult {
        // Both Play services failures are only logged, so startup continues and the same result
        // comes back either way.
        try {
            a_2.a(context)
        } catch (e: GooglePlayServicesRepairableException) {
            Logger2.instance.logWithThrowable("ProviderInstallerInitializer", "Failed to install provider", e, LogDestination.DATADOG)
        } catch (e: GooglePlayServicesNotAvailableException) {
            Logger2.instance.logWithThrowable("ProviderInstallerInitializer", "Failed to install provider", e, LogDestination.DATADOG)
        }

        return ProviderInstallerResult.instance
    }

    /**
     * Returns a new empty list on each call, so a caller's changes never leak into later calls.
     */
    override fun b(): MutableList<Class<out b_2<*>>>? {
        return ArrayList()
    }

    companion object
}
