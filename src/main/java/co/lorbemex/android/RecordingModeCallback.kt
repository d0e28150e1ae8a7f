package co.lorbemex.android

class RecordingModeCallback(val owner: CallCreatePresenter) :
    EmptyCallback() {
    override fun onSuccess(o: Any) {
        val result = o as MenuRequest.MenuResult
        val channelId = result.menu.primaryChannelId
        // Recording stays off unless the channel id is exactly "record_always". Only
        // "record_ask_user" sets permissionRequested.
        var recordingAllowed = false
        if (channelId.isNullOrEmpty()) {
            owner.permissionRequested = false
        } else {
            owner.permissionRequested = "record_ask_user" == channelId
            recordingAllowed = "record_always" == channelId
        }
        // The view is only updated when it already reports recording as allowed.
        if (owner.view.isRecordingAllowed) {
            owner.view.setRecordingAllowed(recordingAllowed)
        }
    }

    override fun onError() {
        owner.permissionRequested = false
        if (owner.view.isRecordingAllowed) {
            owner.view.setRecordingAllowed(false)
        }
    }
}
