/*
 * Stores the expected voice-call wait time from a call-channels response, along with the
 * wall-clock time a connection is expected. A non-200 status, a null body or a failed request
 * falls back to 86400 seconds.
 */
package co.lorbemex.android

import kotlin.math.max

internal class CallWaitTimeCallback(private val waitTimeStore: CallPreferences) : ResponseCallback<CallChannels> {

    override fun onRequestSuccess(httpRequest: HttpRequest, response: HttpResult<CallChannels>) {
        val channels = response.body
        applyWaitTime(if (response.statusCode == 200 && channels != null) channels.voiceCall else 86400)
    }

    override fun onRequestFailed(httpRequest: HttpRequest, throwable: Throwable) {
        applyWaitTime(86400)
    }

    fun applyWaitTime(seconds: Int) {
        val now = System.currentTimeMillis()
        // The raw value is saved, but the connect time uses at least 30 s: 10 gives now plus 30000
        // ms, and 120 gives now plus 120000 ms.
        val waitTimeSeconds = max(30, seconds)
        val expectedConnectTime = now + waitTimeSeconds * 1000L
        waitTimeStore.saveInt("call_wait_time", seconds)
        waitTimeStore.saveExpectedConnectTime(expectedConnectTime)
    }
}
