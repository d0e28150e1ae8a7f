/*
 * Starts a chat for a menu. startChat() first checks that a chat transport entry point exists,
 * then resolves the language from selectedLanguage or the language use case. createChat() then
 * posts the request, and results or failures reach the caller's ChatCallback through
 * ChatResponseCallback.
 */
package co.lorbemex.android

import android.content.Context
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.data.model.Chat
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransportFactory
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse

class ChatStarter(
    val context: Context,
    val ujetContext: ContextStore,
    val apiManager: UjetApi,
    val chooseLanguage: LoadTextAction,
    val useCaseHandler: TaskExecutor,
    val localRepository: LocalRepository
) {

    /**
     * When set, startChat() skips the language use case and uses this value directly.
     */
    var selectedLanguage: String? = null

    /**
     * Creates a chat once a language is known
     *
     * @param menuId Menu id to start chat with
     */
    fun startChat(menuId: Int, callback: ChatCallback) {
        if (EntryPointFactory.provideEntryPoints(ChatTransportFactory::class.java).isEmpty()) {
            Logger2.logWarning("No chat transports available")
            (callback as ChatCreateCallback).onCancel()
            return
        }
        // Biometric availability and cobrowse state are read once, before the language is
        // resolved, so the request reflects their values at the moment startChat() was called.
        val hasAuth = BiometricAvailability(context).isAuthAvailable()
        val isCobrowsable = Cobrowse.isEnabled
        val onLanguageCallback = Converter { language: String ->
            createChat(menuId, hasAuth, isCobrowsable, this, callback, language)
        }

        // A selected language is used directly; otherwise the language use case resolves one
        val language = selectedLanguage
        if (language != null) onLanguageCallback.convert(language)
            else run {
                useCaseHandler
                    .executeWithCallback(chooseLanguage,
                        LoadTextAction.TextRequest(),
                        LanguageResponseHandlerAlt(this, onLanguageCallback))
            }
    }

    interface ChatCallback {
        /**
         * Chat successfully created
         */
        fun onChatCreated(chat: Chat)

        /**
         * Chat creation failed
         */
        fun onFailure(reason: Int)

        /**
         * Chat creation failed, with a message
         */
        fun onFailureWithMessage(reason: Int, message: String?)
    }
    companion object {

        fun createChat(
            menuId: Int,
            hasAuth: Boolean,
            isCobrowsable: Boolean,
            source: ChatStarter,
            callback: ChatCallback,
            language: String
        ): Void? {
            // The user id from the context store is sent as the chat's ticket id.
            val ticketId = source.ujetContext.userId
            val customData = source.ujetContext.customData
            // The greeting override is read from custom data under external_chat_transfer, then
            // greeting_override; a missing level at any step leaves it null.
            val greeting = customData?.getData()
                ?.get("external_chat_transfer")
                ?.get("greeting_override")
                ?.toString()
            val requestData = ChatCreateRequest().apply {
                this.setVerifiable(hasAuth)
                this.setCobrowsable(isCobrowsable)
                this.setChat(ChatCreateRequest.Chat2().apply {
                    this.menuId = menuId
                    this.language = language
                    this.ticketId = ticketId
                    this.greeting = greeting
                })
            }
            val apiManager = source.apiManager
            val responseCallback = ChatResponseCallback(callback, source)
            // POSTs the serialized request to the chats endpoint under the API base URL; the
            // response is parsed as Chat and handed to ChatResponseCallback.
            val request = HttpRequest.Builder(apiManager.baseUrl, "chats", HttpMethod.Post)
                .body(apiManager.serializer.serialize(requestData))
                .build()
            apiManager.apiRunner.execute(request, Chat::class.java, responseCallback)
            // Always returns null; the outcome arrives only through the callback.
            return null
        }
    }
}
