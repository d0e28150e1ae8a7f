package co.lorbemex.android

internal class ChatStatusListener(private val owner: ChatStatusOwner) : ResponseListener<ChatInitResponse> {

    override fun onResponse(response: ChatInitResponse) {
        val header =
            response.translatedStrings.afterHoursHeader?.text
        val message =
            response.translatedStrings.afterHoursMessage?.text
        // Header and message may be null. The view is touched only while it is active.
        if (owner.view.isActive()) {
            owner.view.updateAfterHours(header, message)
        }
    }

    override fun onError() {
        // If the lookup fails, the menu path is loaded instead.
        owner.loadMenuPath()
    }
}
