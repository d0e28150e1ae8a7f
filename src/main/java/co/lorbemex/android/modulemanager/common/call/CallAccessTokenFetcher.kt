/*
 * Fetches a call access token for a provider type and reports the outcome through callbacks.
 */
package co.lorbemex.android.modulemanager.common.call

interface CallAccessTokenFetcher {
    fun fetch(providerType: String, onSuccess: (String) -> Unit, onFailure: () -> Unit)
}
