package co.lorbemex.android

/**
 * The running session's context (menu key, token, language ...) is the [ContextStore]; the network
 * and call code name it SessionStore.
 */
typealias SessionStore = ContextStore
