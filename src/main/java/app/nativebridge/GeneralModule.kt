/*
 * Native bridge module for React Native: AppGeneralModuleDelegate wraps this spec, and the module
 * property hands that delegate to React. The companion keeps process-wide state shared by every
 * instance: a started flag and listeners keyed by string. A listener registered before
 * notifyNovusStarted is held until that call fires it; after the flag is set, register either
 * fires the listener at once or drops it. getVisitorId asks MediaDrmDeviceId for an id and settles
 * the promise either way.
 */
package app.nativebridge

import app.drm.MediaDrmDeviceId
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.mirobex.reactnative.appgeneral.AppGeneralModuleDelegate
import com.mirobex.reactnative.appgeneral.VisitorIdentifierResponse
import com.mirobex.reactnative.shared.NativeModuleException
import react.promise.PromiseCallback
import java.lang.ref.WeakReference

class GeneralModule(
    context: ReactApplicationContext,
) : GeneralModuleSpec {

    private val delegate = AppGeneralModuleDelegate(
        this, context,
    )
    private val visitorIds = MediaDrmDeviceId()

    val module: NativeModule get() = delegate

    companion object {
        private var novusStarted: Boolean = false

        /**
         * Held weakly, so a listener that nothing else references can be collected and is then
         * skipped when the start signal arrives.
         */
        private val callbacks = mutableMapOf<String, WeakReference<NovusListener>>()

        /**
         * Fires the callback right away when Novus has already started (if asked to),
         * otherwise keeps a weak reference to it until notifyNovusStarted runs.
         */
        fun register(
            key: String,
            callback: NovusListener,
            fireIfNovusAlreadyStarted: Boolean = false
        ) {
            if (novusStarted) {
                if (fireIfNovusAlreadyStarted) callback.onNovusStarted()
            } else {
                // A second register with the same key replaces the earlier listener.
                callbacks[key] = WeakReference(callback)
            }
        }

        fun unregister(key: String) {
            callbacks.remove(key)
        }
    }

    override suspend fun notifyNovusStarted(api: PromiseCallback<NoOpResult>) {
        // The flag is set before listeners are notified, so a listener that registers again from
        // inside its callback sees the started state.
        novusStarted = true
        // Cleared references are dropped by mapNotNull; each remaining listener is called on the
        // thread running this suspend function.
        callbacks
            .mapNotNull { (_, ref) -> ref.get() }
            .forEach { it.onNovusStarted() }
        api.resolve(NoOpResult)
    }

    override suspend fun getVisitorId(api: PromiseCallback<VisitorIdentifierResponse>) {
        val visitorId = visitorIds.computeDeviceId()
        if (visitorId != null) {
            api.resolve(VisitorIdentifierResponse(visitorId))
        } else {
            // A null device id rejects the promise with code E_NO_VISITOR_ID instead of resolving
            // with an empty value.
            api.reject(NativeModuleException("E_NO_VISITOR_ID", "Failed to get visitorId"))
        }
    }

}
