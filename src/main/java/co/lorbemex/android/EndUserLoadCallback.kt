package co.lorbemex.android

import co.lorbemex.android.service.UjetChatService

/**
 * A callback for end user result.
 */
class EndUserLoadCallback(private val service: UjetChatService) : EmptyCallback<EndUserLoader.EndUserResult>() {
    override fun onSuccess(result: EndUserLoader.EndUserResult?) {
        // A null result or endUser leaves the parser's end user unchanged.
        val parser = service.messageParser
        if (parser != null) {
            val endUser = result?.endUser
            if (endUser != null)
                parser.endUser = endUser
        }
    }
}
