// Stand-in for Snap Kit's login events (Snap Kit is not served): the sink login events go to and
// the callback a login ends in.
package event

interface LoginCallback {
    fun onSuccess(authToken: String)
    fun onFailure(errorKind: LoginErrorKind)
}

enum class LoginErrorKind(@JvmField var errorDescription: String?) {
    AUTHORIZATION_FAILURE("Authorization failed"),
    CUSTOM_TOKEN_FETCH_FAILURE("The custom token could not be fetched"),
    UNKNOWN_ERROR("Unknown error"),
}

class LoginEvent(val name: String)

class LoginEventParams(val params: Map<String, String>)

interface LoginSink {
    fun attach(callback: LoginCallback)
    fun track(event: LoginEvent, params: LoginEventParams)
}
