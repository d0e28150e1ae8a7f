/*
 * Writes log requests to Logcat.
 */
package app.logging

import android.util.Log

class LogcatListener : LogListener {
    override suspend fun onEvent(request: LogRequest) {
        // ExceptionLog output looks like "msg | props: a=1, b=2" plus the stack trace, and
        // ScreenView writes nothing.
        when (request) {
            is StandardLog -> Log.println(request.logLevel.priority(), request.tag, request.displayMessage)
            is ExceptionLog -> Log.e(
                request.tag, request.message + if (request.properties.isNotEmpty()) {
                    " | props: ${request.properties.entries.joinToString { "${it.key}=${it.value}" }}"
                } else ""
                , request.throwable
            )

            is ScreenView -> request.screenName
        }
    }

    /**
     * Fixed key identifying this listener.
     */
    override val key: String
        get() = "LogcatLogEventListener"
}
