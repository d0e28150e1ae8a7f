/*
 * Forwards app log requests to a Datadog logger and picks the logger call by request type.
 * Standard logs keep their own level, exceptions are sent as errors, and screen views are sent as
 * info entries. Every call carries an attribute map built from a message, an optional tag and the
 * request's properties. Only initLogger creates the logger, so any event that arrives before it is
 * dropped. isEnabled only reports whether the Datadog SDK has been initialized.
 */
package datadog.logging

import app.logging.ExceptionLog
import app.logging.LogListener
import app.logging.LogRequest
import app.logging.ScreenView
import app.logging.StandardLog
import com.datadog.android.Datadog
import com.datadog.android.log.Logger

class DatadogLogEventListener(
    private val buildInformation: BuildInformation,
) : LogListener {

    override val key: String
        get() = "DatadogLogEventListener"

    /**
     * Stays null until initLogger runs. Every handler calls it through a safe call, so events that
     * arrive earlier are discarded without an error.
     */
    private var logger: Logger? = null

    override suspend fun isEnabled(): Boolean = Datadog.isInitialized()

    override suspend fun onEvent(request: LogRequest) {
        when (request) {
            is ExceptionLog -> onErrorEvent(request)
            is StandardLog -> onLogEvent(request)
            is ScreenView -> onScreenViewEvent(request)
        }
    }

    private fun onLogEvent(request: StandardLog) {
        logger?.log(
            request.logLevel.priority(),
            request.message,
            null,
            request.buildAttributes()
        )
    }

    private fun onErrorEvent(request: ExceptionLog) {
        logger?.e(
            "error",
            request.throwable,
            buildGeneralLogAttributes(
                message = "error",
                tag = "error",
                properties = request.properties
            )
        )
    }

    private fun onScreenViewEvent(request: ScreenView) {
        val input = mapOf("screen_class" to request.screenName)
        logger?.i(
            "screen_view",
            null,
            buildGeneralLogAttributes(
                message = "screen_view",
                tag = "screen_view",
                properties = input
            )
        )
    }

    /**
     * Adds the pair only when it is non-null; a null pair returns the same map unchanged.
     */
    private fun <K, V> Map<K, V>.mergeOptionalPair(pair: Pair<K, V>?): Map<K, V> = pair?.let { this + pair } ?: this
    private fun <K, V> V?.pairWithKey(key: K): Pair<K, V>? = this?.let { key to it }

    private fun StandardLog.buildAttributes(): Map<String, Any?> = buildGeneralLogAttributes(
        message = message,
        tag = tag,
        properties = properties
    )

    /**
     * Properties are added after event_message, so a property with that key replaces it. A
     * non-null tag is added last and overrides any event_tag property. For example, message "hi",
     * tag null and properties {a=1} give {event_message=hi, a=1}.
     */
    private fun buildGeneralLogAttributes(
        message: String,
        tag: String?,
        properties: Map<String, Any?>?
    ): Map<String, Any?> = mapOf("event_message" to message)
        .plus(properties.orEmpty())
        .mergeOptionalPair(tag.pairWithKey("event_tag"))

    /**
     * The service name comes from the application id. Entries go to Datadog only, not logcat, and
     * include network info.
     */
    private fun createLogger(): Logger = Logger.Builder()
        .setNetworkInfoEnabled(true)
        .setLogcatLogsEnabled(false)
        .setDatadogLogsEnabled(true)
        .setServiceName(buildInformation.applicationId)
        .setLoggerName("mobile-debug-logger")
        .build()
        .apply {
            // These are set once on the logger, so they accompany each entry it sends afterwards.
            addAttribute("version_name", buildInformation.versionName)
            addAttribute("version_code", buildInformation.versionCode)
            addAttribute("flavor", buildInformation.flavor)
        }

    fun initLogger() {
        logger = createLogger()
    }
}
