/*
 * Links the chat screen to the in-app IVR call service. bindCallService starts the service in the
 * foreground when it is not running, binds to it, and requests the agent details. Once the binder
 * connects, the controller registers itself as the service's call listener and shows any pending
 * smart action. Listener callbacks forward to screen methods or refresh agent info from the stored
 * call. On disconnect, the controller unbinds and shows a rating dialog or clears the rating data.
 */
package co.lorbemex.android

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse
import co.lorbemex.android.service.UjetInAppIvrCallService
import androidx.core.content.ContextCompat

class InAppIvrCallController(private val context: Context,
                             private val biometricsVerification: BiometricVerifier,
                             private val localRepository: LocalRepository,
                             private val view: ChatScreen,
                             private val apiManager: UjetApi,
                             private val useCaseHandler: TaskExecutor,
                             private val getInAppIvrCallArgs: IvrCallAction) :
    ServiceConnection, CobrowseListener {
    /**
     * Assigned only in onServiceConnected and cleared in onServiceDisconnected; it stays null
     * while no LocalBinder is connected.
     */
    var callService: UjetInAppIvrCallService? = null
    /**
     * Set in bindCallService and onServiceConnected and cleared in unbindCallService. It guards unbindService so that
     * it runs at most once per connection.
     */
    var bound: Boolean = false

    override fun onStart() {
        view.finishView()
    }

    override fun onStop() {
        view.showActivationRequest()
    }

    override fun onPause() {
        view.showRemoteControlRequest()
    }

    override fun onResume() {
        view.showConnectivityError()
    }

    override fun onConnected() {
        val call = localRepository.call
        // With no stored call, the service is stopped instead of being left running.
        if (call != null) {
            Logger.logDebug("Ivr call is ready: %d", call.id)
            updateAgentInfo(call)
        } else {
            Logger.logWarning("Call not exists")
            Logger.logDebug("stopService")
            val service = Intent(context, UjetInAppIvrCallService::class.java)
            context.stopService(service)
        }
    }

    override fun isActive(): Boolean {
        // Returns whether a smart action was shown, and shows progress only in that case.
        return showOngoingSmartAction().also {
            if (it) {
                view.showProgress()
            }
        }
    }

    override fun onDisconnected() {
        unbindCallService()

        val rateRepository = localRepository.rateRepository
        // Rating data is cleared only when no rating is due, so a due rating keeps its data for
        // the dialog.
        if (rateRepository.shouldShowRating()) {
            view.showRecordingDialog()
        } else {
            rateRepository.clearRatingData()
        }
        view.hideDialog()
    }

    fun showOngoingSmartAction(): Boolean {
        val ongoingAction = localRepository.ongoingSmartAction
        ongoingAction ?: return false
        // Returns false when nothing is pending, and also when the view is already active, so an
        // action is not shown twice.
        return if (view.isActive) {
            Logger.logDebug("Already the smart action is showing")
            false
        } else {
            // COBROWSE and VERIFY have their own handling; every other type goes to the menu, e.g.
            // TEXT calls showMenu(TEXT).
            when (ongoingAction) {
                RequestType.COBROWSE -> {
                    view.showSessionRequestDialog()
                }
                RequestType.VERIFY -> {
                    biometricsVerification.startBiometrics()
                }
                else -> {
                    view.showMenu(ongoingAction)
                }
            }
            Logger.logDebug("Show %s", ongoingAction.name)
            true
        }
    }

    fun updateAgentInfo(call: Call) {
        // Becomes true if either the display name or the avatar URL is non-empty; with neither,
        // the screen is disabled.
        var agentSet = false

        call.agent?.let {
            if (!it.displayName.isNullOrEmpty()) {
                agentSet = true
                view.showUrl(it.displayName)
            }
            if (!it.avatarUrl.isNullOrEmpty()) {
                agentSet = true
                view.showMessage(it.avatarUrl)
            }
        }
        view.setEnabled(agentSet)
        view.showTitle(call.title)
    }

    fun bindCallService() {
        // The foreground start happens only when the service is not running. With flags 0,
        // bindService does not create the service itself.
        if (!ServiceUtils.isServiceRunning(context, UjetInAppIvrCallService::class.java)) {
            ContextCompat.startForegroundService(context, Intent(context, UjetInAppIvrCallService::class.java))
        }
        val service = Intent(context, UjetInAppIvrCallService::class.java)
        context.bindService(service, this, 0)
        // Set as soon as the bind is requested, before onServiceConnected runs.
        bound = true

        useCaseHandler.runUseCase(getInAppIvrCallArgs,
            IvrCallAction.IvrCallRequest(), {
                val callAgent = it.args
                val call = localRepository.call
                // Agent info is refreshed only when the fetched args exist and their callId
                // matches the stored call's id; failures are ignored.
                if (callAgent != null && call != null && call.id == callAgent.callId) {
                    updateAgentInfo(call)
                }
            }, {})
    }

    fun unbindCallService() {
        Logger.logDebug("Unbind service")
        // Deregister this controller as the call state listener before unbinding
        val callService = this.callService
        if (callService != null) {
            // The identity check leaves another listener's registration untouched.
            if (callService.callListener === this) {
                callService.callListener = null
            }
        }

        if (bound) {
            // unbindService throws a RuntimeException for a connection it does not know; that is
            // logged, and bound is reset in every case.
            try {
                context.unbindService(this)
            } catch (ignored: RuntimeException) {
                Logger.logDebug("Skip unbind service")
            } finally {
                bound = false
            }
        }
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        bound = true
        // A binder that is not a LocalBinder yields null, leaving callService null and no listener
        // registered.
        val connectedService = (service as? LocalBinder)?.getService() as UjetInAppIvrCallService?
        callService = connectedService
        if (connectedService != null) {
            connectedService.callListener = this
        }
        showOngoingSmartAction()
    }

    override fun onServiceDisconnected(name: ComponentName) {
        unbindCallService()
        callService = null
        view.hideDialog()
    }

    override fun onStateChanged(state: Cobrowse.State) {}

    fun onCobrowseEnded(finished: Boolean) {
        // Reports "finished" when finished is true and "canceled" otherwise, under the cobrowse
        // smart action.
        val status = if (finished) "finished" else "canceled"
        SmartActionHelper.sendInSessionSmartActionStatus(
            apiManager, localRepository, "cobrowse", status)
        // Check if should start cobrowse initiated from agent
        localRepository.clearOngoingSmartAction()
        // The agent session starts only while a service is connected and its repository holds a
        // call; a missing call only logs a warning.
        val callService = this.callService
        if (callService != null) {
            val call = callService.localRepository.call
            call ?: Logger.logWarning("Can't start user initiated cobrowse: current ivr call is not set")
            call?.let {
                callService.startCobrowseSession(it, "agent")
            }
        }
    }
}
