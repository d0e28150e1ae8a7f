/*
 * Reads the menu's primary channel id as a recording mode. "record_ask_user" marks that permission
 * must be requested, and "record_always" turns sending on. Any other id, a null or empty id, or an
 * error leaves both off.
 */
package co.lorbemex.android

internal class RecordingModeCallback(val owner: CallCreatePresenter) :
    EmptyCallback<MenuRequest.MenuResult>() {
    override fun onSuccess(result: MenuRequest.MenuResult) {
        val channelId = result.menu.primaryChannelId
        var recordingAllowed = false
        if (channelId.isNullOrEmpty()) {
            owner.permissionRequested = false
        } else {
            owner.permissionRequested = "record_ask_user" == channelId
            recordingAllowed = "record_always" == channelId
        }
        // The view is only updated while it is attached.
        if (owner.view.isAttached) {
            owner.view.setSending(recordingAllowed)
        }
    }

    override fun onError() {
        owner.permissionRequested = false
        if (owner.view.isAttached) {
            owner.view.setSending(false)
        }
    }
}
