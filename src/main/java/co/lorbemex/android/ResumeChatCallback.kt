package co.lorbemex.android

class ResumeChatCallback(private val chatSession: ChatPresenter) : ResponseListener {
    override fun onSuccess(response: Any?) {

        // Throws ClassCastException if the response is null or not a LookupResult.
        response as LookupUseCase.LookupResult
        chatSession.execute(
            chatSession.menu,
            MenuRequest(
                response.code,
                chatSession.ujetContext.language, true
            ),
            MenuResponseCallback(chatSession)
        )
    }

    /**
     * Without a menu ID, leaves the screen, ends the session and clears the pending flag.
     */
    override fun onError() {
        Logger.logError(
            "Can't resume chat: can't get selected menu ID"
        )
        chatSession.view.onBackPressed()
        chatSession.finishOrRate(false)
        chatSession.sessionPending = false
    }
}
