// Stand-in for Snap Kit's auth contracts (Snap Kit is not served): the client that reports an
// OAuth result to registered callbacks, its errors, and the source of the auth configuration.
package auth

interface AuthClient {
    fun register(callback: AuthCallback)
    fun unregister(callback: AuthCallback)

    interface AuthCallback {
        fun onSuccess(authToken: String)
        fun onFailure(error: AuthError)
    }
}

enum class AuthError(@JvmField val errorDescription: String?) {
    INVALID_OAUTH_RESPONSE("The OAuth response was invalid"),
    FIREBASE_CUSTOM_TOKEN_FETCH_FAILURE("The custom token could not be fetched"),
    NETWORK_ERROR(null),
}

interface ConfigSource {
    val clientId: String
}
