/*
 * Handles the schedule-call form. It looks up the selected menu id with the session token through
 * the executor and reads the stored recording-permission status. It then asks a new CallManager
 * for VoIP providers, with a ScheduledCallCallback that carries the menu id, date, note, status
 * and a CallCreateListener. A lookup failure and a missing date both show the generic
 * call-creation error. onCancel closes the view only when the locally stored call has type code 2.
 */
package co.lorbemex.android

import android.content.Context
import co.lorbemex.android.data.LocalRepository
import java.util.Date

/**
 * Properties are public so CallCreateListener can reach context, view and entryPoint through its
 * owner.
 */
internal class CallStarter(
    val context: Context,
    val ujetContext: SessionStore,
    val apiManager: UjetApi,
    val localRepository: LocalRepository,
    val view: ChatView,
    val useCaseHandler: TaskExecutor,
    val chooseLanguage: LoadTextAction,
    val getSelectedMenuId: LookupUseCase,
    val entryPoint: String?
) : ScheduleCallListener {

    override fun onSchedule(note: String?, languageCode: String?, scheduledAtDate: Date?) {

        useCaseHandler.executeOnMain(getSelectedMenuId,
            LookupUseCase.LookupQuery(ujetContext.token),
            object : UseCase.ResultCallback<LookupUseCase.LookupResult> {

                override fun onSuccess(response: LookupUseCase.LookupResult) {
                    val selectedMenuId = response.code
                    val mSharedStorage = context.applicationContext.getSharedPreferences("co.lorbemex.android.preferences.app.internal_data", Context.MODE_PRIVATE)

                    val value = mSharedStorage.getString("recording_permission_status", "recording_permission_not_asked")
                    // A missing or empty stored value falls back to
                    // recording_permission_not_asked, so the callback always gets a non-empty
                    // status.
                    val recordingPermissionStatus = if (value.isNullOrEmpty()) "recording_permission_not_asked" else value!!
                    val callManager = CallManager(context, ujetContext, apiManager, chooseLanguage, useCaseHandler, localRepository)

                    val callCreateListener = CallCreateListener(this@CallStarter)

                    // A null date is reported through onError with code 0 before any provider
                    // request is made.
                    if (scheduledAtDate == null) {
                        callCreateListener.onError(0, null)
                        return
                    }

                    // A null note is passed on as an empty string.
                    val scheduleCallCallback = ScheduledCallCallback(callManager, selectedMenuId, scheduledAtDate, note.orEmpty(), recordingPermissionStatus, callCreateListener)

                    callManager.fetchVoipProviders(scheduleCallCallback)
                }

                override fun onError() {
                    val errorMessage = context.getString(R.string.ujet_error_call_create_fail_android)
                    view.showConfirm(null, errorMessage, null, null)
                }
            })
    }

    override fun onCancel() {
        val call = localRepository.call
        if (call != null && call.typeCode == 2) {
            view.finish()
        }
    }
}
