/*
 * Sets the controller's askRecordingPermission from a menu lookup: true only when the menu's
 * primary channel id is "record_ask_user"; a null response, an empty or different id, or an error
 * gives false.
 */
package co.lorbemex.android

import android.text.TextUtils

internal class AskUserRecordCallback(
    private val controller: PsaPresenter
) : UseCase.ResultCallback<MenuRequest.MenuResult?> {

    override fun onSuccess(response: MenuRequest.MenuResult?) {

        val primaryChannelId: String? = response?.menu?.primaryChannelId

        controller.askRecordingPermission =
            if (TextUtils.isEmpty(primaryChannelId)) false else "record_ask_user" == primaryChannelId
    }

    override fun onError() {
        controller.askRecordingPermission = false
    }

}
