package co.lorbemex.android

import co.lorbemex.android.service.UjetChatService

/**
 * A callback for end user result.
 */
class EndUserLoadCallback(private val service: UjetChatService) : EmptyCallback() {
    override fun onSuccess(o: Any?) {
        // A null result or endUser leaves the parser's end user unchanged. Any other type throws
        // ClassCastException.
        val result = o as EndUserUseCase.EndUserResult?
        val parser = service.messageParser
        if (parser != null) {
            val endUser = result?.endUser
            if (endUser != null)
                parser.endUser = endUser
        }
    }
}
