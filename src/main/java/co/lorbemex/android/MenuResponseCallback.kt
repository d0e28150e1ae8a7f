/*
 * Routes a menu result by the state of its chat channel: enabled starts the chat, after hours ends
 * it and sets the form result, over capacity shows the empty state. Otherwise input is enabled
 * only when the menu lists channels.
 */
package co.lorbemex.android

class MenuResponseCallback(val owner: ChatPresenter) :
    UseCaseHandler.ResponseListener<MenuUseCase.MenuResult> {
    override fun onSuccess(result: MenuUseCase.MenuResult) {
        val menu = result.menu
        val primaryChannel = menu.channels.chatChannel
        if (primaryChannel != null) {
            if (primaryChannel.enabled) {
                owner.chatServiceInteractor.startChat()
            } else if (primaryChannel.isAfterHours) {
                owner.chatEnded = true
                owner.view.setFormResult(true, null)
            } else if (primaryChannel.isOverCapacity) {
                owner.view.showEmptyState()
            } else {
                // A null channel list counts as zero channels, so input stays disabled.
                val numChannels = menu.channelList?.size ?: 0
                owner.view.setInputEnabled(numChannels > 0)
            }
        } else {
            val numChannels = menu.channelList?.size ?: 0
            owner.view.setInputEnabled(numChannels > 0)
        }
    }

    override fun onError() {
        // A failure also clears the pending session flag.
        owner.sessionPending = false
        owner.view.setInputEnabled(false)
    }
}
