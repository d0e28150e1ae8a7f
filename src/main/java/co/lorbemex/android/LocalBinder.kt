package co.lorbemex.android

import android.app.Service
import android.os.Binder

/**
 * Hands a bound client the running service itself (same process).
 */
class LocalBinder(private val service: Service) : Binder() {
    fun getService(): Service = service
}
