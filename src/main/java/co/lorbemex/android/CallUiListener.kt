package co.lorbemex.android

import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse

/**
 * What UjetCallService tells the call screen (its presenter) about the ongoing call. The screen
 * sets itself as the service's callUi while it is bound. Events a screen does not show are no-ops.
 */
interface CallUiListener {
    fun onCallQueued(call: Call)
    fun onCallEscalating(call: Call)
    fun onCallAssigned(call: Call)
    fun onCallConnecting(call: Call)
    fun onCallSwitching(call: Call)
    fun onCallConnected(call: Call, agent: Agent)
    fun onCallTransferred(call: Call, agent: Agent)
    fun onCallFailed(call: Call)
    fun onCallFinished(call: Call)
    fun onCallRecovered(call: Call)
    fun onAgentLeft(call: Call)
    fun onVoicemailConnecting(call: Call)
    fun onVoicemailRecording(call: Call)
    fun onVoicemailRecorded(call: Call)
    fun onVirtualAgentChanged(config: VirtualAgentConfig?, call: Call)
    fun onCallStartFailed(reason: String?, statusCode: Int, errorMessage: String?)
    fun onCallError(message: String)
    fun onSessionEnded()
    fun showNotSupportedError(message: String?)
    fun onMuteChanged(mute: Boolean)
    fun onSpeakerChanged(speaker: Boolean)
    fun onCobrowseStateChanged(state: Cobrowse.State)
    fun onSmartActionReceived(smartActionType: RequestType): Boolean
    fun onNetworkDisconnected() {}
    fun onNetworkReconnected() {}
    fun onCallStateChanged() {}
    fun onRemoteControlRequested() {}
}
