/*
 * Co-browsing entry point whose interface members default to doing nothing, reporting INACTIVE and
 * not enabled, so an implementation overrides only what it supports. The companion object itself
 * implements Cobrowse and forwards each member to one instance, obtained lazily from
 * EntryPointFactory.provideEntryPoint on first access, so callers write
 * Cobrowse.createSession(...) without holding a reference. Session progress reaches callers
 * through SessionStateListener and the lambdas given to createSession.
 */
package co.lorbemex.android.modulemanager.entrypoints.cobrowse

import android.app.Application
import co.lorbemex.android.modulemanager.EntryPointFactory

interface Cobrowse {

    enum class State {
        INACTIVE,
        PENDING,
        ACTIVE
    }

    interface SessionStateListener {
        fun onSessionStateUpdated(state: State)
    }

    /**
     * Defaults to a no-op; the four callback lambdas default to empty ones, so callers may pass
     * only the application, custom data and listener.
     */
    fun createSession(
            application: Application,
            customData: Map<String, String>,
            sessionStateListener: SessionStateListener,
            onSessionActivationRequest: () -> Unit = {},
            onSessionRemoteControlRequest: () -> Unit = {},
            onSessionCreated: (String) -> Unit = {},
            onSessionCreationError: (Error) -> Unit = {}
    ) {
    }

    fun stopSession(callback: ((Error) -> Unit)) {
    }

    val sessionState: State
        get() = State.INACTIVE

    fun grantActivateSessionRequest(requestGranted: Boolean) {
    }

    fun grantRemoteControlRequest(requestGranted: Boolean) {
    }

    val isEnabled: Boolean
        get() = false

    companion object : Cobrowse {

        /**
         * Object that inherits every default, so it reports INACTIVE, is not enabled and ignores
         * all calls.
         */
        internal val defaultImplementation: Cobrowse = object : Cobrowse {}

        /**
         * Kotlin's lazy in its default mode is synchronized, so provideEntryPoint runs once even
         * if first reached from several threads; later calls reuse the result.
         */
        private val instance : Cobrowse by lazy {
            EntryPointFactory.provideEntryPoint(Cobrowse::class.java)
        }

        /**
         * No defaults are restated here; Kotlin applies the ones declared on the interface, so
         * Cobrowse.createSession(app, data, listener) fills the four lambdas with empty ones.
         */
        override fun createSession(
                application: Application,
                customData: Map<String, String>,
                sessionStateListener: SessionStateListener,
                onSessionActivationRequest: () -> Unit,
                onSessionRemoteControlRequest: () -> Unit,
                onSessionCreated: (String) -> Unit,
                onSessionCreationError: (Error) -> Unit
        ) {
            instance.createSession(
                    application,
                    customData,
                    sessionStateListener,
                    onSessionActivationRequest,
                    onSessionRemoteControlRequest,
                    onSessionCreated,
                    onSessionCreationError
            )
        }

        override fun stopSession(callback: (Error) -> Unit) {
            instance.stopSession(callback)
        }

        override val sessionState: State
            get() = instance.sessionState

        override fun grantActivateSessionRequest(requestGranted: Boolean) {
            instance.grantActivateSessionRequest(requestGranted)
        }

        override fun grantRemoteControlRequest(requestGranted: Boolean) {
            instance.grantRemoteControlRequest(requestGranted)
        }

        override val isEnabled: Boolean
            get() = instance.isEnabled
    }
}
