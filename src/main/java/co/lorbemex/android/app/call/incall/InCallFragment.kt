/*
 * Runs the in-call screen for a call owned by UjetCallService. onCreate builds a CallPresenter
 * with this fragment as its view, and onCreateView wires the controls. Each onResume binds the
 * service without starting it and starts the presenter. When the binding connects, the presenter
 * becomes the service's call UI, a one-second retry timer starts, and the duration clock resumes
 * from the service's connection time. onPause undoes each of those links and unbinds, so the
 * service drives this screen only between resume and pause. The presenter's callbacks either
 * update the status, agent and control views, or finish the activity and start the next screen.
 */
package co.lorbemex.android.app.call.incall

import co.lorbemex.android.ChannelType
import co.lorbemex.android.FragmentUtils
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import co.lorbemex.android.BaseFragment
import co.lorbemex.android.BasicAlertDialogFragment
import co.lorbemex.android.data.model.CallDeflection
import co.lorbemex.android.CallPresenter
import co.lorbemex.android.CallServiceActions
import co.lorbemex.android.CallView
import co.lorbemex.android.ContactMethod
import co.lorbemex.android.EmailFragment
import co.lorbemex.android.ImageRequestBuilder
import co.lorbemex.android.KeyguardDismissHandler
import co.lorbemex.android.PhoneDialer
import co.lorbemex.android.activity.incomingcall.UjetScheduleTimePickerActivity
import co.lorbemex.android.InCallTimerTask
import co.lorbemex.android.LocalBinder
import co.lorbemex.android.R
import co.lorbemex.android.RequestType
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.app.call.deflection.CallDeflectionDialogFragment
import co.lorbemex.android.app.csat.UjetCsatActivity
import co.lorbemex.android.app.survey.UjetSurveyActivity
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse
import co.lorbemex.android.service.UjetCallService
import java.util.Timer
import java.util.UUID

/**
 * The in-call screen: agent, status and duration, with mute, speaker and end-call controls. It
 * binds UjetCallService and hands its CallPresenter to the service as the call's UI listener.
 */
internal class InCallFragment : BaseFragment(), CallView, ServiceConnection {

    /**
     * Built in onCreate and never reset here, so it is non-null from then on; onServiceConnected
     * returns early without it.
     */
    var callPresenter: CallPresenter? = null

    /**
     * Retries showing a pending smart action until the device is unlocked (InCallTimerTask).
     */
    var retryTimer: Timer? = null

    /**
     * Passed to the presenter at construction. Its service field follows the binding: it is set in
     * onServiceConnected and cleared in onPause and onServiceDisconnected.
     */
    private val serviceActions = CallServiceActions()
    private var service: UjetCallService? = null
    /**
     * Holds bindService's result, so onPause calls unbindService only for a bind that succeeded
     * and only once per bind.
     */
    private var bound = false

    private var agentNameView: TextView? = null
    private var agentAvatarView: ImageView? = null
    private var cobrowseButton: ImageButton? = null
    private var statusView: TextView? = null
    private var durationView: Chronometer? = null
    private var muteButton: Button? = null
    private var speakerButton: Button? = null
    /**
     * The last states the presenter reported through setMuted and setConnected; updateCallControls
     * reapplies them to the buttons after the controls are reset.
     */
    private var muted = false
    private var speakerOn = false

    /**
     * True only when there is a context, the keyguard service is found and it reports locked. A
     * detached fragment or a missing service yields false.
     */
    val isDeviceLocked: Boolean
        get() = (context?.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)
            ?.isKeyguardLocked == true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The deflection channel taken while waiting: the call ends and the screen routes to it.
        parentFragmentManager.setFragmentResultListener(DEFLECTION_REQUEST, this) { _, result ->
            val type = result.getString("deflection_type") ?: return@setFragmentResultListener
            // A result without a deflection type is ignored. ContactMethod.valueOf throws if the
            // stored name matches no constant.
            callPresenter?.startDeflection(
                result.getInt("deflection_menu"), ContactMethod.valueOf(type), result.getString("deflection_data")
            )
        }
        // The view fields are still null when the presenter is built, and they are nulled again
        // only with the fragment. This is why every view update below goes through ?.
        val context = requireContext()
        callPresenter = CallPresenter(
            ServiceProvider.provideUjetContext(context),
            ServiceProvider.provideFragmentRepository(context, this),
            LocalRepository.getInstance(context, ServiceProvider.provideConfiguration()),
            this,
            apiManager(),
            serviceActions,
            ServiceProvider.provideUseCaseHandler(),
            ServiceProvider.provideTicketUseCase(context),
            ServiceProvider.provideFeedbackRepository(context),
            ServiceProvider.provideSettingsRepository(context),
            ServiceProvider.provideAnalyticsRepository(context)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ujet_fragment_in_call, container, false)
        agentNameView = view.findViewById(R.id.agent_name)
        agentAvatarView = view.findViewById(R.id.agent_avatar)
        statusView = view.findViewById(R.id.call_status)
        durationView = view.findViewById(R.id.call_duration)
        muteButton = view.findViewById<Button>(R.id.mute_button).apply {
            setOnClickListener { serviceActions.isPaused }
        }
        speakerButton = view.findViewById<Button>(R.id.speaker_button).apply {
            setOnClickListener { serviceActions.isPlaying }
        }
        // Ending the call is handed to EndCallAction together with this fragment.
        view.findViewById<Button>(R.id.end_call_button).setOnClickListener { EndCallAction(this).invoke() }
        // The end user shares the screen with the agent, or stops sharing it.
        cobrowseButton = view.findViewById<ImageButton>(R.id.cobrowse_button).apply {
            // The button toggles. An active Cobrowse session is stopped; otherwise a session
            // starts with "end_user" as initiator, but only when the bound service has a current
            // call. With no bound service a click does nothing.
            setOnClickListener {
                val call = service?.callController?.call
                if (Cobrowse.sessionState == Cobrowse.State.ACTIVE) service?.stopCobrowseSession()
                else if (call != null) service?.startCobrowseSession(call, "end_user")
            }
        }
        // An error message given to newInstance replaces the status text when the view is created.
        arguments?.getString(ARG_ERROR_MESSAGE)?.let { statusView?.text = it }
        return view
    }

    override fun onResume() {
        super.onResume()
        val context = context ?: return
        // Flags 0 means the bind does not create the service, so onServiceConnected arrives only
        // once the call service is running.
        bound = context.bindService(Intent(context, UjetCallService::class.java), this, 0)
        callPresenter?.start()
    }

    /**
     * Runs in this order: the timer stops, the service drops the presenter as its call UI, and the
     * shared actions lose the service. Only after that is the service unbound, so no link is left
     * pointing at a paused screen.
     */
    override fun onPause() {
        retryTimer?.cancel()
        retryTimer = null
        service?.callUi = null
        serviceActions.service = null
        service = null
        if (bound) {
            context?.unbindService(this)
            bound = false
        }
        super.onPause()
    }

    override fun onDestroyView() {
        retryTimer?.cancel()
        retryTimer = null
        // The presenter's poll timer stops only here and not in onPause, so polling goes on while
        // the view exists, even when the screen is paused.
        callPresenter?.cancelPollTimer()
        super.onDestroyView()
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // A binder of another type, or a service that is not UjetCallService, is ignored and the
        // fields stay unchanged.
        val callService = (binder as? LocalBinder)?.getService() as? UjetCallService ?: return
        service = callService
        serviceActions.service = callService
        // With no presenter, the service is kept but gets no call UI, no timer and no state
        // registration.
        val presenter = callPresenter ?: return
        callService.callUi = presenter
        // An agent's request left pending (a screenshot taken outside the SDK) shows once the device is unlocked.
        retryTimer = Timer().apply { schedule(InCallTimerTask(this@InCallFragment), 0L, 1000L) }
        // The presenter follows the agent through a DelegatingAgentState that wraps the service's
        // own callState.
        presenter.registerInCallState(callService.callState.DelegatingAgentState(callService.callState))
        val call = callService.callController?.call
        // After a reconnect, a call with a known connection time resumes its clock from that
        // instant rather than from zero.
        if (call != null && callService.callState.lastUpdate > 0) {
            setCallDuration(callService.callState.lastUpdate)
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Only the references are dropped: bound stays true, so onPause still unbinds, and the
        // retry timer runs until pause.
        service = null
        serviceActions.service = null
    }

    /**
     * Lets the presenter check that views exist before it updates them.
     */
    override fun isAttached(): Boolean = isAdded && view != null

    override fun finish() {
        activity?.finish()
    }

    override fun hideProgress() {
        statusView?.text = null
    }

    override fun showTransferring() {
        statusView?.setText(R.string.ujet_incall_connecting)
    }

    override fun showRating() {
    }

    override fun setMuted(muted: Boolean) {
        this.muted = muted
        muteButton?.isActivated = muted
    }

    override fun show() {}
    override fun resume() {}
    override fun pause() {}
    override fun hide() {}
    override fun setLooping(loop: Boolean) {}

    override fun showActiveCall() {}
    override fun hideActiveCall() {}
    override fun dismissCall() {}

    /**
     * connectedAt is the elapsedRealtime of the connection: the duration counts from it.
     */
    override fun setCallDuration(connectedAt: Long) {
        // A time of zero or less means no connection time is known, so the clock stays hidden.
        // Chronometer counts from base on the elapsedRealtime clock: a base 65000 ms before now
        // shows 01:05.
        if (connectedAt <= 0) {
            return
        }
        durationView?.apply {
            base = connectedAt
            visibility = View.VISIBLE
            start()
        }
    }

    override fun showNoAgents() {
        agentNameView?.text = null
    }

    override fun setAgentName(name: String?) {
        agentNameView?.text = name
    }

    override fun setAgentAvatar(avatarUrl: String?) {
        // An avatar that fails to load shows ujet_agent_sample instead.
        val avatarView = agentAvatarView ?: return
        ImageRequestBuilder(avatarView.context).fromPath(avatarUrl).error(R.drawable.ujet_agent_sample).into(avatarView)
    }

    override fun resetCallControls() {
        muteButton?.isEnabled = true
        speakerButton?.isEnabled = true
    }

    override fun updateCallControls() {
        muteButton?.isActivated = muted
        speakerButton?.isActivated = speakerOn
    }

    override fun resetCallUi() {
        durationView?.stop()
    }

    override fun showConnectedUi() {
        // Clears the status and restarts the clock from the service's lastUpdate. With no bound
        // service the clock is left as it is.
        statusView?.text = null
        service?.callState?.lastUpdate?.let { setCallDuration(it) }
    }

    override fun showStatusMessage(message: String?) {
        statusView?.text = message
    }

    override fun setRatingVisible(visible: Boolean) {}

    override fun setConnected(speakerOn: Boolean) {
        this.speakerOn = speakerOn
        speakerButton?.isActivated = speakerOn
    }

    override fun showVoicemailRecording() {
        statusView?.setText(R.string.ujet_call_notification_recording_voicemail)
    }

    override fun setCobrowseActive(active: Boolean) {
        // Re-enables the button that showCobrowsePending disabled, and picks the icon for the
        // session state.
        cobrowseButton?.apply {
            isEnabled = true
            setImageResource(if (active) R.drawable.ujet_ic_cobrowse_active_chat else R.drawable.ujet_ic_cobrowse_chat)
        }
    }

    override fun showCobrowsePending() {
        cobrowseButton?.isEnabled = false
    }

    override fun setCobrowseEnabled(enabled: Boolean) {
        // GONE also removes the button's space from the layout.
        cobrowseButton?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun setVirtualAgentActive(active: Boolean) {}
    override fun refreshParticipants() {}

    override fun isShowingUnlockScreen(): Boolean = false
    /**
     * Only isScreenLocked reflects the device; the other lock-screen queries answer fixed values.
     */
    override fun isScreenLocked(): Boolean = isDeviceLocked
    override fun isConfirmingUnlock(): Boolean = false
    override fun isInteractionActive(): Boolean = false
    override fun dismissLockScreen() {}
    /**
     * The call shows over the lock screen, and a request needs the device unlocked: the system's
     * unlock prompt, whose outcome (KeyguardDismissHandler) shows the request or cancels it, takes
     * the place of the retry timer.
     */
    override fun showUnlockScreen(requestType: RequestType?) {
        val activity = activity ?: return
        // requestDismissKeyguard exists from API 26 on. Below that, nothing changes here and the
        // retry timer keeps polling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            retryTimer?.cancel()
            retryTimer = null
            activity.getSystemService(KeyguardManager::class.java)?.requestDismissKeyguard(activity, KeyguardDismissHandler(this))
        }
    }
    override fun hideUnlockConfirm() {}
    override fun refreshSmartAction() {}
    override fun showSmartAction(requestType: RequestType?) {
        // A verification request has no dialog: it starts the biometric prompt (or the device credential).
        if (requestType == RequestType.VERIFY) {
            // If the presenter has no biometricsVerification, nothing happens.
            callPresenter?.biometricsVerification?.startBiometrics()
        } else if (requestType != null && isAdded) {
            FragmentUtils.showSmartAction(parentFragmentManager, requestType, ChannelType.ChannelNone)
        }
    }
    /**
     * The agent asks to co-browse: the end user allows or denies; the answer goes to the agent and an
     * allowed session starts through the Cobrowse entry point.
     */
    override fun showCobrowseAction() {
        if (!isAdded) return
        // A fresh random key ties this dialog's answer to this listener only. A repeated request
        // gets its own key and listener.
        val requestKey = UUID.randomUUID().toString()
        val dialog = BasicAlertDialogFragment.newInstance(getString(R.string.ujet_cobrowse_session_request_alert_title),
            getString(R.string.ujet_cobrowse_session_request_alert_message),
            getString(R.string.ujet_common_allow), getString(R.string.ujet_common_deny), false)
        // The key goes into the dialog's arguments so that the dialog reports its result under the
        // key the listener waits on.
        dialog.arguments?.putString("ARG_REQUEST_KEY", requestKey)
        childFragmentManager.setFragmentResultListener(requestKey, this) { _, result ->
            val allowed = BasicAlertDialogFragment.getResult(result) == BasicAlertDialogFragment.Result.POSITIVE
            // The answer reaches the presenter whether it is allow or deny. A session starts, with
            // "agent" as initiator, only when it is allowed and the bound service has a call.
            callPresenter?.finishCobrowse(allowed)
            val call = service?.callController?.call
            if (allowed && call != null) service?.startCobrowseSession(call, "agent")
        }
        dialog.show(childFragmentManager, requestKey)
    }
    /**
     * The call ended with a survey: the survey replaces the call screen.
     */
    override fun showFeedbackThanks() {
        val activity = activity ?: return
        // The activity is finished first, yet it still serves as the context that starts the next
        // screen.
        activity.finish()
        UjetSurveyActivity.starter.start(activity)
    }

    /**
     * The call ended with a rating to give: CSAT replaces the call screen.
     */
    override fun showRatingRequest() {
        val activity = activity ?: return
        activity.finish()
        UjetCsatActivity.STARTER.start(activity)
    }

    override fun showScheduledCall() {
        val activity = activity ?: return
        activity.finish()
        UjetScheduleTimePickerActivity.start(activity, null)
    }

    /**
     * A voicemail for the waiting call's menu: the call service records it.
     */
    override fun showVoicemail(waitTime: Int, destination: String?) {
        val activity = activity ?: return
        activity.finish()
        // waitTime and destination pass through to the service unchanged.
        UjetCallService.start(activity, waitTime, destination, true)
    }

    override fun showPhoneCall(phoneNumber: String?) {
        val activity = activity ?: return
        activity.finish()
        PhoneDialer.dial(activity, phoneNumber)
    }

    override fun showConflictError(message: String?) {
        statusView?.text = message
    }

    override fun showCallError() {
        statusView?.setText(R.string.ujet_error_call_connect_fail_android)
    }

    /**
     * Email deflection with the company's enhanced email: the email form needs no address of the company.
     */
    override fun showCompanyDetails() = showEmailDeflection(null, null)

    /**
     * The end user took email instead of waiting: the email form replaces the ended call.
     */
    override fun showEmailDeflection(email: String?, menuPath: String?) {
        // deflected_from_call set to true marks the form as reached from a call; menuPath is not
        // passed on.
        FragmentUtils.showFragment(this, EmailFragment().apply {
            arguments = Bundle().apply {
                putString("customer_email", email)
                putBoolean("deflected_from_call", true)
            }
        }, "EmailFragment")
    }

    override fun showCallDeflection(callId: Int, deflection: CallDeflection) {
        if (!isAdded) {
            return
        }
        // The dialog's result returns under DEFLECTION_REQUEST to the listener registered in
        // onCreate. Both use parentFragmentManager, so they meet.
        CallDeflectionDialogFragment.newInstance(callId, deflection, DEFLECTION_REQUEST, 0)
            .show(parentFragmentManager, CallDeflectionDialogFragment::class.java.simpleName)
    }

    /**
     * Read from the SDK's private preferences. A missing key gives
     * "recording_permission_not_asked", and a detached fragment gives null.
     */
    override fun getRecordingPermissionStatus(): String? =
        context?.getSharedPreferences("co.lorbemex.android.preferences.app.internal_data", Context.MODE_PRIVATE)
            ?.getString("recording_permission_status", "recording_permission_not_asked")

    override fun showRecordingState(recording: Boolean) {}

    companion object {
        private const val ARG_ERROR_REASON = "error_reason"
        private const val ARG_ERROR_MESSAGE = "error_message"
        private const val ARG_CONNECT_ERROR = "connect_error"
        private const val DEFLECTION_REQUEST = "call_deflection"

        /**
         * The reason, message and connect-error flag travel as arguments so that they are restored
         * with the fragment.
         */
        fun newInstance(errorReason: String?, errorMessage: String?, hasConnectError: Boolean): InCallFragment =
            InCallFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ERROR_REASON, errorReason)
                    putString(ARG_ERROR_MESSAGE, errorMessage)
                    putBoolean(ARG_CONNECT_ERROR, hasConnectError)
                }
            }
    }
}
