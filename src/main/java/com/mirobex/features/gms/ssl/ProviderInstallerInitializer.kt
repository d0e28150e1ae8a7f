/*
 * Runs through androidx.startup to ask Google Play services to install or update the security
 * provider. If Play services is missing or needs repair, it logs the failure to Datadog instead of
 * throwing, and it returns a shared result object either way.
 */
package com.mirobex.features.gms.ssl

import android.content.Context
import app.logging.LogDestination
import app.logging2.Logger2
import app.startup.ProviderInstallerResult
import androidx.startup.Initializer
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller

class ProviderInstallerInitializer : Initializer<ProviderInstallerResult> {
    override fun create(context: Context): ProviderInstallerResult {
        try {
            ProviderInstaller.installIfNeeded(context)
        } catch (e: GooglePlayServicesRepairableException) {
            Logger2.instance.logWithThrowable("ProviderInstallerInitializer", "Failed to install provider", e, LogDestination.DATADOG)
        } catch (e: GooglePlayServicesNotAvailableException) {
            Logger2.instance.logWithThrowable("ProviderInstallerInitializer", "Failed to install provider", e, LogDestination.DATADOG)
        }

        // The same result instance comes back whether or not installation succeeded, so the result
        // does not tell callers the outcome.
        return ProviderInstallerResult.instance
    }

    /**
     * The empty list means this initializer does not wait for any other initializer to run first.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return ArrayList()
    }

    companion object
}
