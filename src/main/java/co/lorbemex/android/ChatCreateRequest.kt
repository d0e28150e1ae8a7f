/*
 * Holds the request body: the setters fill in a chat with its menu, language, ticket and greeting
 * override, plus two capability flags. Each key sent is its SerializedName value, such as menu_id,
 * not the Kotlin name.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * Body of POST chats: the chat to create and what the device can do for it.
 */
class ChatCreateRequest {
    @SerializedName("chat")
    private var chat: Chat2? = null

    /**
     * Both flags stay false unless their setters are called.
     */
    @SerializedName("verifiable")
    private var verifiable: Boolean = false

    @SerializedName("cobrowsable")
    private var cobrowsable: Boolean = false

    fun setChat(chat: Chat2) {
        this.chat = chat
    }

    fun setVerifiable(verifiable: Boolean) {
        this.verifiable = verifiable
    }

    fun setCobrowsable(cobrowsable: Boolean) {
        this.cobrowsable = cobrowsable
    }

    class Chat2 {
        /**
         * Stays 0 when never assigned.
         */
        @SerializedName("menu_id")
        var menuId: Int = 0

        @SerializedName("lang")
        var language: String? = null

        @SerializedName("ticket_id")
        var ticketId: String? = null

        @SerializedName("greeting_override")
        var greeting: String? = null
    }
}
