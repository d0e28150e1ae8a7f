package co.lorbemex.android

import android.app.Application
import java.lang.ref.WeakReference

/**
 * Holds the host Application (which implements [UjetRequestListener]) weakly and hands the SDK's
 * requests on to it.
 */
internal class RequestListenerWrapper(application: Application) : UjetRequestListener {
    val applicationReference = WeakReference(application)

    private val listener: UjetRequestListener?
        get() = applicationReference.get() as? UjetRequestListener

    override fun onRequestPushToken(): String? = listener?.onRequestPushToken()

    override fun onSignPayloadRequest(
        payload: MutableMap<String, Any>,
        type: UjetPayloadType,
        callback: UjetTokenCallback
    ) {
        val target = listener
        if (target == null) callback.onError() else target.onSignPayloadRequest(payload, type, callback)
    }
}
