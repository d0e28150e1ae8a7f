/*
 * Decides from the menu's primaryChannelId whether the call is recorded and shows that state on
 * the view if attached; an error shows not recording.
 */
package co.lorbemex.android

import android.text.TextUtils

internal class RecordingStatusCallback(private val presenter: CallPresenter) : UseCase.ResultCallback<MenuRequest.MenuResult> {

    override fun onSuccess(response: MenuRequest.MenuResult) {
        val recordingOption = response.menu.primaryChannelId
        var isRecording = false

        if (!TextUtils.isEmpty(recordingOption)) {
            val permissionState = presenter.view.getRecordingPermissionStatus()
            // "record_always" records regardless of the user; "record_ask_user" records only when
            // the view reports "recording_permission_granted"; any other value, including empty or
            // null, leaves it false.
            if ("record_always" == recordingOption
                || ("record_ask_user" == recordingOption
                        && "recording_permission_granted" == permissionState)
            ) {
                isRecording = true
            }
        }

        if (presenter.view.isAttached()) {
            presenter.view.showRecordingState(isRecording)
        }
    }

    override fun onError() {
        if (presenter.view.isAttached()) {
            presenter.view.showRecordingState(false)
        }
    }
}
