/*
 * Requests a VoIP access token for one call by POSTing to calls/{callId}/tokens. TokenCallback
 * turns the typed HTTP result into the plain success and failure lambdas that
 * CallAccessTokenFetcher expects.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.modulemanager.common.call.CallAccessTokenFetcher

internal class CallTokenFetcher(
    private val apiManager: UjetApi,
    private val callId: Int
) : CallAccessTokenFetcher {

    override fun fetch(
        providerType: String,
        onSuccess: (String) -> Unit,
        onFailure: () -> Unit
    ) {
        val callback = TokenCallback(onSuccess, onFailure)
        // callId fills the path template, so callId 42 gives calls/42/tokens.
        val request = Request.Builder(apiManager.baseUrl, "calls/{callId}/tokens", HttpMethod.Post)
            .pathParam("callId", callId)
            .build()
        apiManager.httpClient.execute(request, VoipToken::class.java, TaskCallbackAdapter(callback))
    }

    private class TokenCallback(
        private val onSuccess: (String) -> Unit,
        private val onFailure: () -> Unit
    ) : TaskCallback<VoipToken> {

        override fun onTaskSuccess(result: VoipToken) {
            // Only the token string from VoipToken reaches the caller.
            onSuccess.invoke(result.token)
        }

        override fun onTaskFailure() {
            onFailure.invoke()
        }
    }
}
