/*
 * Function object that stores each title it receives as the chat service's userIdentity.
 */
package co.lorbemex.android

import co.lorbemex.android.service.UjetChatService

class ChatTitleSetter(val chatService: UjetChatService) : (String) -> Unit {

    override operator fun invoke(title: String) {
        chatService.userIdentity = title
    }

}
