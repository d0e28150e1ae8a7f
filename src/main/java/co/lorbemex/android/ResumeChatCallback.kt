/*
 * Continues resuming a chat after a menu lookup. On success it fetches that menu with the session
 * token and hands the result to MenuResponseCallback. On failure it closes the chat screen,
 * finishes the session without rating and clears the pending flag.
 */
package co.lorbemex.android

class ResumeChatCallback(private val chatSession: ChatPresenter) :
    UseCaseHandler.ResponseListener<LookupUseCase.LookupResult> {
    override fun onSuccess(response: LookupUseCase.LookupResult) {
        chatSession.useCaseHandler.executeWithCallback(
            chatSession.getMenu,
            MenuUseCase.MenuRequest(
                response.code,
                chatSession.ujetContext.token, true
            ),
            MenuResponseCallback(chatSession)
        )
    }

    override fun onError() {
        Logger.logError(
            "Can't resume chat: can't get selected menu ID"
        )
        chatSession.view.finish()
        chatSession.finishOrRate(false)
        chatSession.sessionPending = false
    }
}
