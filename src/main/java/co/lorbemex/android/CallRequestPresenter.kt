/*
 * Moves a call request from the schedule or cancel callbacks to placing the phone call.
 * tryStartCall acts only once ready (set in onSchedule) and hasToken (set in onCancel) are both
 * true, so the two callbacks may arrive in either order and the later one starts the call.
 * tryStartCall then shows an error, dials at once through finishWithCall, or issues lookup,
 * language and payload-signing requests whose callbacks receive this presenter. informIvrCall
 * sends the in-app IVR message only after dialNumber and canInform have been set.
 */
package co.lorbemex.android

import android.content.Context
import co.lorbemex.android.internal.UjetInternal
import java.util.Date
import java.util.HashMap

internal class CallRequestPresenter(
    val context: Context,
    @JvmField val ujetContext: SessionStore,
    val useCaseHandler: TaskExecutor,
    val getCompany: StateChangeHandler,
    val getSelectedMenuId: LookupUseCase,
    val informInAppIvrCall: SendMessageHandler,
    val chooseLanguage: LoadTextAction,
    val view: ChatView,
    val callerId: String?
) : ScheduleCallListener {

    /**
     * Set only in onCancel, from whether the session id is non-empty.
     */
    var hasToken = false
    /**
     * Set only in onSchedule; with hasToken it gates tryStartCall.
     */
    var ready = false
    var token: String? = null
    var customerName: String? = null

    var menuIndex: Int = 0
    var dialNumber: String? = null
    @JvmField var canInform: Boolean = false
    @JvmField var customData: String? = null
    @JvmField var customPayload: Map<String, Map<String, Any?>>? = null

    override fun onSchedule(customerName: String?, token: String?, date: Date?) {
        this.customerName = customerName

        ready = true

        // A null or empty token keeps the previous value instead of clearing it.
        if (!token.isNullOrEmpty()) {
            this@CallRequestPresenter.token = token
        }

        // If onCancel has not run yet, nothing starts here; onCancel will start the call later.
        if (hasToken) {
            tryStartCall()
        }
    }

    public override fun onCancel() {
        // Overwrites any token stored by onSchedule with the current session id.
        token = ujetContext.sessionId
        hasToken = !token.isNullOrEmpty()

        if (hasToken) {
            tryStartCall()
        } else {
            // With no session id, the company request runs again with a false flag, and
            // CompanyResponseCallback handles the reply.
            val reinitializeRequest = StateChangeHandler.StateChange(false)
            useCaseHandler.executeWithCallback(getCompany, reinitializeRequest, CompanyResponseCallback(this))
        }
    }

    /**
     * The phone-dialed event is sent only when a token, a session key and a session id exist. If
     * the conversation manager isn't ready, it is posted again after 1000 ms. The view finishes
     * and dialing happens even when the token is null.
     */
    public fun finishWithCall() {
        val conversationManager = Injector.provideConversationManager(context)
        token?.let {
            // return@let skips only the analytics event; view.finish and dialing below still run.
            if (conversationManager.sessionKey == null || conversationManager.sessionId <= 0) return@let
            val deflectedEvent = AnalyticsEvent.createPhoneDialed(
                conversationManager.sessionKey,
                conversationManager.sessionId,
                it,
                callerId
            )
            val dataRequest = DeflectEventHandler.DeflectEventRequest(DeflectedEventData.create(deflectedEvent))

            if (conversationManager.ready) {
                conversationManager.enqueue(dataRequest)
            } else {
                MainThread.post(PendingRunnable(conversationManager, dataRequest), 1000L)
            }
        }
        view.finish()
        PhoneDialer.dial(context, token)
    }

    public fun tryStartCall() {
        if (ready && hasToken) {
            if (token.isNullOrEmpty()) {
                val errorMessage = context.getString(R.string.ujet_error_request)
                view.showConfirm(null, errorMessage, null, null)
            } else if (customerName.isNullOrEmpty()) {
                finishWithCall()
            } else {
                val lookupUseCaseCallback = ChatResponseHandler(this)
                // The three requests below are issued back to back without waiting for one
                // another's results.
                useCaseHandler.executeWithCallback(
                    getSelectedMenuId, LookupUseCase.LookupQuery(ujetContext.token), lookupUseCaseCallback)

                val chatUseCaseCallback = LanguageResponseCallback(this)
                useCaseHandler.executeWithCallback(
                    chooseLanguage, LoadTextAction.TextRequest(), chatUseCaseCallback)

                val tokenCallback: UjetTokenCallback =
                    CustomDataTokenCallback2(this)
                // If no request listener is registered, the signing request is skipped without any
                // error.
                UjetInternal.getUjetRequestListener()
                    ?.onSignPayloadRequest(HashMap(), UjetPayloadType.CustomData, tokenCallback)
            }
        }
    }

    public fun informIvrCall() {
        dialNumber?.let {
            // Calling this before both dialNumber and canInform are set has no effect.
            if (canInform) {
                val requestValues = SendMessageHandler.SendRequest(
                    customerName ?: "", it, menuIndex, customData, customPayload
                )
                val inAppIvrUseCaseCallback = InAppIvrResponseCallback(this)
                useCaseHandler.executeWithCallback(informInAppIvrCall, requestValues, inAppIvrUseCaseCallback)
            }
        }
    }
}
