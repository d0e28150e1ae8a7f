package co.lorbemex.android

import android.net.Uri

/**
 * The pre-session smart actions screen (PsaFragment) and its presenter (PsaPresenter).
 */
interface PsaContract {
    interface View : BaseView {
        fun setNextEnabled(enabled: Boolean)

        fun startCall(menuId: Int, voiceMailReason: String?)

        fun showMenuDialog(menuId: Int, voiceMailReason: String?)

        fun setHeader(title: String?, description: String?)

        /** Starts the voice call saved by showMenuDialog. */
        fun restoreFromPreferences()

        fun routeChannel(isEmailDeflected: Boolean)

        fun sendEmailIntent(content: ArrayList<Uri>, messageBody: String)

        fun showRecordingConfirmation()

        fun setSmartActionCompleted(smartActionType: RequestType, completed: Boolean)

        fun showSmartActions(smartActionTypes: List<RequestType>)

        fun handleRecordingPermission(recordingPermission: String)
    }
}
