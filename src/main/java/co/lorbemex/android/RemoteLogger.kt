/*
 * Collects log entries tagged with app, company, user and current call or chat details in a shared
 * buffer, and sends them as a JSON batch over HTTP on a background executor. log adds to the
 * buffer and triggers flush once it holds more than 50 entries. flush sends either to New Relic or
 * to a log proxy, handing the buffered list to send. send swaps in an empty buffer before the
 * request, and a failed request puts its entries back at the front so their order is kept. Without
 * proxy credentials, flush asks the auth manager to reauthenticate instead of sending.
 */
package co.lorbemex.android

import android.content.Context
import android.os.Build
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportFactory
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransportFactory
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

class RemoteLogger(
        context: Context,
        configuration: ApiConfig,
        private val appExecutors: AppExecutors,
        val localRepository: LocalRepository
) {
    private val appVersion: String?
    var proxyUrl: String? = null
    var proxyAuthToken: String? = null
    var endUserId: String? = null
    var useNewRelic = false
    /**
     * Set while waiting on reauthentication; flush sends nothing while it is true.
     */
    var sending = false
    var company: String?
    private val newRelicApiKey: String?
    private val logBuffer: LogBuffer
    /**
     * Auth manager, used only to refresh credentials when the proxy URL or token is missing.
     */
    private val logFlusher: AuthManager
    var enabled = true

    fun log(
            logLevel: String,
            message: String,
            throwable: Throwable? = null
    ) {
        val entry = LogEntry(
                logLevel = logLevel,
                message = message
        ).put(
                key = "app_version",
                value = appVersion
        ).put(
                key = "throwable",
                value = throwableText(throwable)
        ).put(
                key = "company",
                value = company
        ).put(
                key = "end_user_id",
                value = endUserId
        )
        // The SDK level is added only for the "error" level or when a throwable is attached.
        if ("error" == logLevel || throwable != null) {
            entry.put("android_sdk", Build.VERSION.SDK_INT)
        }
        // An active call takes precedence, and chat details are added only when there is no call.
        // Both add a tracker_id such as "call_42", plus a key named after the transport type
        // holding its version.
        val call = localRepository.getCall()
        if (call != null) {
            val id = call.id.toString()
            EntryPointFactory.provideEntryPoint(CallTransportFactory::class.java).run {
                entry.put(
                        key = "call_id",
                        value = id
                ).put(
                        key = "tracker_id",
                        value = "call_$id"
                ).put(
                        key = transportType,
                        value = transportVersion
                )
            }
        } else {
            val chat = localRepository.getChat()
            if (chat != null) {
                val id = chat.id.toString()
                EntryPointFactory.provideEntryPoint(ChatTransportFactory::class.java).run {
                    entry.put(
                            key = "chat_id",
                            value = id
                    ).put(
                            key = "tracker_id",
                            value = "chat_$id"
                    ).put(
                            key = transportType,
                            value = transportVersion
                    )
                }
            }
        }
        // The threshold is checked under the lock: with 50 entries nothing happens, and the 51st
        // entry triggers a flush.
        var shouldFlush: Boolean
        synchronized(logBuffer) {
            logBuffer.entries.add(entry)
            shouldFlush = logBuffer.entries.size > 50
        }
        if (shouldFlush) {
            flush()
        }
    }

    @Synchronized
    fun flush() {
        val logEntries: List<LogEntry>
        // Takes the current list itself, not a copy. send then replaces the buffer with a new
        // list, so entries logged during the request go into the new one.
        synchronized(logBuffer) { logEntries = logBuffer.entries }
        if (logEntries.isNotEmpty() && !sending && enabled) {
            if (useNewRelic) {
                if (newRelicApiKey != null) {
                    send(
                            entries = logEntries,
                            apiUrl = "https://log-api.newrelic.com/log/v1",
                            header = "Api-Key" to newRelicApiKey,
                            onSuccess = OnLogSent,
                            onFailure = OnLogFailed
                    )
                }
            } else {
                val logProxyUrl = proxyUrl
                val token = proxyAuthToken
                if (logProxyUrl != null && token != null) {
                    send(
                            entries = logEntries,
                            apiUrl = logProxyUrl + "/log",
                            header = "Authorization" to "Bearer $token",
                            onSuccess = LogsSentCallback,
                            onFailure = LogSendErrorAction
                    )
                } else {
                    // While sending is true, later flush calls skip sending.
                    sending = true
                    logFlusher.apply {
                        invalidateAuthToken()
                        authenticate()
                    }
                }
            }
        }
    }

    private fun send(entries: List<LogEntry>, apiUrl: String, header: Pair<String, String>, onSuccess: () -> Unit, onFailure: () -> Unit) {
        synchronized(logBuffer) { logBuffer.entries = ArrayList() }
        val logBatch = LogBatch(entries)
        val httpRequest = HttpRequest.RequestBuilder(apiUrl)
                .addHeader(header.first, header.second)
                .contentType(logBatch.toJson())
                .build()
        appExecutors.backgroundExecutor.execute(
                HttpRequestTask(httpRequest, false, LogSendCallback(onSuccess, this, entries, onFailure))
        )
    }

    private object OnLogSent : () -> Unit {
        override fun invoke() {
            Logger3.logAssert("Logs sent successfully!")
        }
    }

    private object OnLogFailed : () -> Unit {
        override fun invoke() {
            Logger3.logAssert("ERROR: Failed to send the log to New Relic")
        }
    }

    private class LogSendCallback internal constructor(
            internal val onSuccess: () -> Unit,
            internal val owner: RemoteLogger,
            internal val entries: List<LogEntry>,
            internal val onFailure: () -> Unit
    ) : HttpCallback {

        override fun onResponse(httpRequest: HttpRequest, response: HttpResponse) {
            onSuccess()
        }

        override fun onFailure(httpRequest: HttpRequest, exception: IOException) {
            synchronized(owner.logBuffer) {
                //Prepend the entries of this failed event to the buffer
                owner.logBuffer.entries.addAll(0, entries)
            }
            onFailure()
        }
    }

    /**
     * company is read once here from the repository's subdomain; it can be reassigned later
     * through its public setter.
     */
    init {
        appVersion = configuration.appVersionName
        company = localRepository.getSubdomain()
        newRelicApiKey = configuration.newRelicKey
        logBuffer = LogBuffer()
        logFlusher = ServiceProvider.provideAuthManager(context)
        enabled = true
    }

    /**
     * Returns the stack trace text. It returns an empty string for a null throwable or when any
     * link in the cause chain is an UnknownHostException; e.g. an IOException caused by one
     * produces no trace.
     */
    private fun throwableText(throwable: Throwable?): String {
        if (throwable == null) return ""
        var cause = throwable
        do {
            if (cause is UnknownHostException) {
                return ""
            }
            cause = cause?.cause
        } while (cause != null)

        val sw = StringWriter()
        val pw = PrintWriter(sw)
        throwable.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }
}
