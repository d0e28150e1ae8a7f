/*
 * Fetches a chat access token for a provider type and reports the outcome through callbacks.
 */
package co.lorbemex.android.modulemanager.common.chat

interface ChatAccessTokenFetcher {
    fun fetch(providerType: String, onSuccess: (String) -> Unit, onFailure: () -> Unit)
}
