/*
 * Collects a phone number and its region for the call CallCreatePresenter creates, choosing the
 * call type from the fragment's arguments. Typed digits go to presenter.phoneNumber, and a region
 * picked in RegionCodeDialogFragment sets countryCode and dialingCode; each change calls
 * updatePhoneNumber. The presenter answers through the ChatView callbacks, which here fill the
 * field, the hint, the dialing code and the description, enable Next, or finish the activity for a
 * survey, CSAT or confirmation. Next saves the number with its region, then reports the recording
 * permission as granted.
 */
package co.lorbemex.android.app.call.phonenumber

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import co.lorbemex.android.BaseFragment
import co.lorbemex.android.CallCreatePresenter
import co.lorbemex.android.CallType
import co.lorbemex.android.ChatView
import co.lorbemex.android.EmptyCallback
import co.lorbemex.android.GetPhoneNumberRequest
import co.lorbemex.android.R
import co.lorbemex.android.SavePhoneNumberUseCase
import co.lorbemex.android.SendMessageHandler
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.VoiceMailPreferences
import co.lorbemex.android.app.call.regionCode.RegionCodeDialogFragment
import co.lorbemex.android.app.call.regionCode.RegionCodeFragment
import co.lorbemex.android.app.call.scheduled.confirm.ScheduleConfirmDialogFragment
import co.lorbemex.android.app.csat.UjetCsatActivity
import co.lorbemex.android.app.survey.UjetSurveyActivity
import co.lorbemex.android.clean.entity.device.PhoneNumber
import co.lorbemex.android.data.LocalRepository
import java.util.Date

/**
 * Asks for the number the support calls back (scheduled call) or the caller's number (in-app
 * IVR), with its country code. CallCreatePresenter validates it: Next stays disabled while the
 * number is not valid for the region. The number is saved for the next time, then the call is
 * created.
 */
internal class PhoneNumberInputFragment : BaseFragment(), ChatView {

    /**
     * Built in onCreate from the arguments; every UI path reads it with a null check.
     */
    var presenter: CallCreatePresenter? = null

    private var countryButton: Button? = null
    private var numberInput: EditText? = null
    private var nextButton: Button? = null
    private var messageView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        val args = arguments
        // A missing name, or one that matches no CallType constant, falls back to Scheduled.
        // Factory's "InAppIvrCall" selects CallType.InAppIvrCall.
        val callType = args?.getString("call_create_type")
            ?.let { name -> CallType.values().firstOrNull { it.name == name } } ?: CallType.Scheduled
        presenter = CallCreatePresenter(
            context,
            ujetContext(),
            LocalRepository.getInstance(context, ServiceProvider.provideConfiguration()),
            apiManager(),
            callType,
            args?.getString("ivr_phone_number"),
            args?.getString("phone_deflection_type"),
            args?.getSerializable("scheduled_date") as Date?,
            this,
            ServiceProvider.provideUseCaseHandler(),
            SavePhoneNumberUseCase(ServiceProvider.provideChatCache(context)),
            GetPhoneNumberRequest(ServiceProvider.provideChatCache(context)),
            ServiceProvider.provideTicketUseCase(context),
            ServiceProvider.provideGetSelectedMenuId(context),
            ServiceProvider.provideAnalyticsRepository(context),
            ServiceProvider.provideCallbackHandler(context),
            ServiceProvider.provideChooseLanguage(context),
            SendMessageHandler(ServiceProvider.provideChatRepository(context))
        )
        // The region chosen in RegionCodeDialogFragment.
        parentFragmentManager.setFragmentResultListener(REGION_REQUEST, this) { _, result ->
            val presenter = presenter ?: return@setFragmentResultListener
            // A result without a region code is ignored, which keeps the previous region.
            presenter.countryCode = result.getString(RegionCodeFragment.ARGS_REGION_CODE) ?: return@setFragmentResultListener
            // The dialing code is derived from the region and stored as a decimal string.
            // updatePhoneNumber then refreshes the screen for the new region.
            presenter.dialingCode = presenter.phoneNumberUtil.getCountryCodeForRegion(presenter.countryCode).toString()
            presenter.updatePhoneNumber()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ujet_fragment_phone_number_input, container, false)
        messageView = view.findViewById(R.id.description)
        countryButton = view.findViewById<Button>(R.id.country_code).apply {
            setOnClickListener {
                RegionCodeDialogFragment().apply {
                    // The dialog gets REGION_REQUEST as its request key, so its result reaches the
                    // listener registered in onCreate on the same parentFragmentManager.
                    arguments = Bundle().apply { putString(RegionCodeFragment.ARGS_REQUEST_KEY, REGION_REQUEST) }
                }.show(parentFragmentManager, RegionCodeDialogFragment::class.java.simpleName)
            }
        }
        numberInput = view.findViewById<EditText>(R.id.phone_number).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val presenter = presenter ?: return
                    val number = s?.toString() ?: ""
                    // Text already equal to presenter.phoneNumber is ignored. Writing that same
                    // value into the field therefore does not run updatePhoneNumber again.
                    if (number != presenter.phoneNumber) {
                        presenter.phoneNumber = number
                        // The typed number replaces the saved one (updatePhoneNumber would put that back).
                        presenter.savedPhoneNumber = null
                        presenter.updatePhoneNumber()
                    }
                }
            })
        }
        nextButton = view.findViewById<Button>(R.id.next_button).apply {
            // Stays disabled until the presenter calls setInputEnabled(true).
            isEnabled = false
            setOnClickListener { onNext() }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        presenter?.start()
    }

    private fun onNext() {
        val presenter = presenter ?: return
        // All three values must be set; if any is null, Next does nothing.
        val countryCode = presenter.dialingCode ?: return
        val number = presenter.phoneNumber ?: return
        val region = presenter.countryCode ?: return
        // The save runs through the use case handler with an EmptyCallback, so nothing waits on
        // its outcome before the next step.
        ServiceProvider.provideUseCaseHandler().executeOnMain(
            presenter.savePhoneNumber,
            SavePhoneNumberUseCase.SavePhoneNumberRequest(PhoneNumber(countryCode, number, region)),
            EmptyCallback()
        )
        // Tells the presenter the recording permission is granted, right after the save is handed
        // off.
        presenter.onRecordingPermissionResult(true)
    }

    fun onBackPressed() {
        // Goes back a step when there is back stack; otherwise the whole activity closes.
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            activity?.finish()
        }
    }

    override fun isAttached(): Boolean = isAdded && view != null

    /**
     * The recording permission status the call is created with.
     */
    override fun showText(text: String?) {
        val context = context ?: return
        VoiceMailPreferences.store.saveRecordingPermission(text ?: return, context)
    }

    /**
     * The phone number placeholder for the region.
     */
    override fun showHeader(companyName: String?) {
        numberInput?.hint = companyName
    }

    override fun showTyping() {}

    override fun showAttachment(filePath: String?) {
        // The field is written only when its text differs, so an identical value leaves the cursor
        // and the watcher alone.
        if (numberInput?.text?.toString() != filePath) {
            numberInput?.setText(filePath)
        }
    }

    /**
     * The dialing code, e.g. "+1".
     */
    override fun showNotification(message: String?) {
        countryButton?.text = message
    }

    override fun showConfirm(title: String?, message: String?, okLabel: String?, callback: (() -> Unit)?) {
        // Only the message is shown, as the description text.
        messageView?.text = message
    }

    override fun showEmpty() {
        // Finishing first still leaves the activity usable as the context that starts the survey.
        val activity = activity ?: return
        activity.finish()
        UjetSurveyActivity.starter.start(activity)
    }

    override fun scrollToBottom() {}

    override fun showLoadingIndicator() {
        val activity = activity ?: return
        activity.finish()
        UjetCsatActivity.STARTER.start(activity)
    }

    override fun clearInput() {
        numberInput?.text = null
    }

    /**
     * The scheduled call is created: its confirmation is shown.
     */
    override fun showStatus(status: Int, image: String?) {
        // The dialog is shown only while the fragment is added, because parentFragmentManager
        // needs a host.
        if (!isAdded) {
            return
        }
        ScheduleConfirmDialogFragment()
            .show(parentFragmentManager, ScheduleConfirmDialogFragment::class.java.simpleName)
    }

    override fun setInputEnabled(enabled: Boolean) {
        // This is how the presenter enables Next once the number is valid.
        nextButton?.isEnabled = enabled
    }

    override fun setSending(sending: Boolean) {}

    override fun finish() {
        activity?.finish()
    }

    /**
     * The in-app IVR's number input (Ujet.startIvr): the support number to dial comes from the
     * session.
     */
    object Factory {
        /**
         * Only the call type is set in the arguments; the other arguments read in onCreate stay
         * absent.
         */
        fun create(): PhoneNumberInputFragment = PhoneNumberInputFragment().apply {
            arguments = Bundle().apply { putString("call_create_type", CallType.InAppIvrCall.name) }
        }
    }

    companion object {
        private const val REGION_REQUEST = "phone_number_region"
    }
}
