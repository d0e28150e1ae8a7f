package co.lorbemex.android

import android.app.ActivityManager
import android.app.Service
import android.content.Context

/**
 * Tells whether one of the SDK's services is running in this app.
 */
object ServiceChecker {
    @JvmStatic
    fun isServiceRunning(context: Context, serviceClass: Class<out Service>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        @Suppress("DEPRECATION")
        return manager.getRunningServices(Int.MAX_VALUE).any {
            it.service.className == serviceClass.name && it.service.packageName == context.packageName
        }
    }
}

/**
 * Some files name the checker ServiceUtils.
 */
typealias ServiceUtils = ServiceChecker
