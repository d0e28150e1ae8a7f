/*
 * The four states a chat transport's connection can be in.
 */
package co.lorbemex.android.modulemanager.entrypoints.chat

enum class ChatTransportState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    ERROR
}
