package co.lorbemex.android

/**
 * Local logging is turned off even when there is no remote logger to take the logs.
 */
object SetLogProxyAction : (String, String) -> Unit {
    override fun invoke(logProxyUrl: String, proxyAuthToken: String) {
        // Points the remote logger at the provided URL. Requests to this URL carry the token
        // in an Authorization header
        Logger3.remoteLogger?.run {
            this.proxyUrl = logProxyUrl
            this.proxyAuthToken = proxyAuthToken
            flush() // Flush any unsent logs to the endpoint
        }
        // Disables publishing local logs
        Logger3.localLogEnabled = false
    }

}
