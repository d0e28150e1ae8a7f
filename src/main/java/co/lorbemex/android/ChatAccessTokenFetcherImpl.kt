/*
 * Fetches a chat access token for this device and chat. fetch builds a VoipDeviceRequest from the
 * stored device id and the provider type. It POSTs that request to chats/{chatId}/tokens and has
 * the API runner parse the reply as AuthCredentials. ChatAccessTokenCallback then turns the reply
 * into exactly one call: either onSuccess with the token, or onFailure. When an identity is
 * present, it goes to userIdentityFetched before onSuccess.
 */
package co.lorbemex.android

import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.modulemanager.common.chat.ChatAccessTokenFetcher
import java.net.HttpURLConnection

class ChatAccessTokenFetcherImpl(
    @JvmField val apiManager: UjetApi,
    @JvmField val chatId: Int,
    @JvmField val localRepository: LocalRepository,
    @JvmField val userIdentityFetched: (identity: String) -> Unit,
): ChatAccessTokenFetcher {

    override fun fetch(
        providerType: String,
        onSuccess: (authToken: String) -> Unit,
        onFailure: () -> Unit
    ) {
        val voipDeviceRequest = VoipDeviceRequest(
            localRepository.getDevice().deviceId,
            providerType
        )

        val callback =
            ChatAccessTokenCallback(
                onFailure,
                this@ChatAccessTokenFetcherImpl,
                onSuccess
            )

        // The {chatId} placeholder in the path is filled by addPathParam. The body is the
        // serialized device request.
        val request =
            HttpRequest.RequestBuilder(
                apiManager.baseUrl,
                "chats/{chatId}/tokens",
                HttpMethod.Post
            )
                .addPathParam("chatId", chatId)
                .setBody(apiManager.serializer.serialize(voipDeviceRequest))
                .build()

        apiManager.apiRunner
            .execute(
                request,
                AuthCredentials::class.java,
                callback
            )

    }

    /**
     * Translates the HTTP outcome into the caller's two lambdas. The fetcher is held only so that
     * its userIdentityFetched hook can be reached.
     */
    class ChatAccessTokenCallback(
        private val failureHandler: () -> Unit,
        private val fetcher: ChatAccessTokenFetcherImpl,
        private val successHandler: (authToken: String) -> Unit
    ) : ResponseCallback<AuthCredentials> {
        /**
         * Transport errors carry no detail to the caller, only failureHandler.
         */
        override fun onFailure(httpRequest: HttpRequest, throwable: Throwable) {
            failureHandler()
        }

        override fun onResponse(
            httpRequest: HttpRequest,
            response: HttpResult<AuthCredentials>
        ) {
            val credentials = response.body
            val code = response.statusCode
            // A non-200 status and a 200 with no body are both failures. The code and error body
            // are logged first.
            if (code != HttpURLConnection.HTTP_OK || credentials == null) {
                Logger.logWarning(
                    "Failed to refresh the access token with [%d] %s",
                    code,
                    response.errorBody
                )
                failureHandler()
                return
            }

            val token = credentials.token
            // With a 200 and a null token, failureHandler is called.
            if (token != null) {

                // A missing identity only logs a warning; the token is still delivered as a
                // success.
                credentials.identity?.let {
                    fetcher.userIdentityFetched(it)
                } ?: Logger.logWarning(
                    "Chat access token fetched with no identity"
                )

                successHandler(token)
            } else {
                failureHandler()
            }
        }
    }

}
