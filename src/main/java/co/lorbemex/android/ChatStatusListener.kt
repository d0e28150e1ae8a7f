/*
 * Applies the chat init response's after-hours header and message to the presenter's view while it
 * is active, and loads the menu path instead on error.
 */
package co.lorbemex.android

internal class ChatStatusListener(private val owner: ChannelMenuPresenter2) :
    UseCaseHandler.ResponseListener<ChatInitUseCase.ChatInitResponse> {

    override fun onSuccess(response: ChatInitUseCase.ChatInitResponse) {
        val header =
            response.strings.afterHoursHeader?.text
        val message =
            response.strings.afterHoursMessage?.text
        if (owner.view.isActive()) {
            owner.view.setTitleAndDescription(header, message)
        }
    }

    override fun onError() {
        owner.loadMenuPath()
    }
}
