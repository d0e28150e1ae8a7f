package co.lorbemex.android

import java.util.concurrent.TimeUnit

class CallWaitTimeCallback3(private val owner: MenuChannelLauncher) : ResultHandler<CallChannels> {

    override fun onFailure(httpRequest: Request, throwable: Throwable) {
        // One day, in seconds
        saveCallWaitTime(86400)
    }

    override fun onResponse(httpRequest: Request, response: HttpResult<CallChannels>) {
        // 86400 s is one day. It is kept when the code is not 200 or the body is null.
        var waitTime = 86400

        if (response.statusCode == 200) {
            response.body?.let { body ->
                waitTime = body.voiceCall
            }
        }
        saveCallWaitTime(waitTime)
    }

    /**
     * The full wait time is stored, and the expected connect time is at least 30 s ahead. For
     * example, waitTime 120 expects now + 120 s, and waitTime 10 expects now + 30 s.
     */
    private fun saveCallWaitTime(waitTime: Int) {
        val now = System.currentTimeMillis()
        // The expected connect time is at least 30 seconds ahead
        val date = now + TimeUnit.SECONDS.toMillis(
            Math.max(
                30,
                waitTime
            ).toLong()
        )

        owner.localRepository.callRepository.saveInt("call_wait_time", waitTime)
        owner.localRepository.callRepository.saveExpectedConnectTime(date)
    }
}
