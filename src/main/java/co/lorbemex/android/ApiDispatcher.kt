package co.lorbemex.android

import android.net.Uri
import co.lorbemex.android.api.lib.AuthToken
import co.lorbemex.android.commons.libs.uson.Serializer
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.withLock

/**
 * ApiDispatcher schedules and executes API requests and calls response callbacks on UI thread.
 *
 * Requests to the endpoint URL of @param config get the below headers just before they are executed
 *
 * - Authorization: "Bearer <jwt>"
 * - Ujet-Sdk-Version: "2.1.0"
 *
 * In case of "Unauthorized" response, ApiDispatcher re-queues the request and invalidates the
 * auth token through @param authManager, so that the request is re-tried after authentication
 */
class ApiDispatcher internal constructor(
    private val config: ApiConfig,
    private val serializer: Serializer,
    private val executors: AppExecutors,
    private val authManager: AuthManager,
    private val errorHandler: ErrorHandler
) : AuthManager.AuthListener {

    /**
     * Guarded by its own monitor. Every add, poll, iteration and clear of the queue happens inside
     * synchronized(requestQueue).
     */
    private val requestQueue = ArrayDeque<RequestEntry<*>>()
    /**
     * Counts requests handed to the background executor that have not yet answered. It goes up in
     * execute and down first thing in each HttpCallback method.
     */
    private val activeRequests = AtomicInteger()

    init {
        // Registering here means onAuthSuccess drains the queue and onAuthFailure fails it once
        // authenticate() finishes.
        authManager.addAuthListener(this)
    }

    /**
     * @param httpRequest to be run asynchronously
     * @param responseType type the response body is deserialized into
     * @param callback optionally to process the response, done on ui thread
     */
    fun <T> enqueue(httpRequest: HttpRequest, responseType: Class<T>, callback: ResponseCallback<T>?) {
        synchronized(requestQueue) {
            requestQueue.add(RequestEntry(httpRequest, responseType, callback))
        }
        drainQueue()
    }

    /**
     * The same as [enqueue].
     */
    fun <T> execute(httpRequest: HttpRequest, responseType: Class<T>, callback: ResponseCallback<T>?) =
        enqueue(httpRequest, responseType, callback)

    /**
     * Executes queued requests while fewer than two requests are running
     */
    internal fun drainQueue() {
        // The token is read under the auth manager's read lock. If it is null, the new request
        // stays queued, and onAuthSuccess drains it later.
        val authToken = authManager.tokenLock.readLock().withLock { authManager.authToken }
        // When AuthToken is null, authenticate.
        if (authToken == null) {
            authManager.authenticate()
            return
        }

        // When AuthToken is available, we need to be careful with queue dispatch
        // so synchronize <requestQueue> object and avoid reference conflicts
        // between here and response.
        synchronized(requestQueue) {
            // At most two requests run at once. Any others wait until a response or a final
            // failure calls drainQueue again.
            while (requestQueue.size > 0 && activeRequests.get() < 2) {
                requestQueue.poll()?.let { requestEntry ->
                    execute(authToken, requestEntry)
                }
            }
        }
    }

    /**
     * Execute the queued requests
     */
    override fun onAuthSuccess(authToken: AuthToken) {
        drainQueue()
    }

    /**
     * On authentication failed, notify all items in requestQueue.
     */
    override fun onAuthFailure(throwable: Throwable) {
        var innerException = throwable
        // A connection failure, whether thrown directly or wrapped as the cause, is mapped to
        // NetworkException so it gets the network error code.
        if (isConnectionError(innerException)) {
            innerException = NetworkException()
        }
        val errorCode = when (innerException) {
            is AuthException -> {
                UjetErrorCode.AUTHENTICATION_ERROR.errorCode
            }
            is JwtException -> {
                UjetErrorCode.AUTHENTICATION_JWT_ERROR.errorCode
            }
            is NetworkException -> {
                UjetErrorCode.NETWORK_ERROR.errorCode
            }
            else -> 0
        }

        synchronized(requestQueue) {
            for (requestEntry in requestQueue) {
                val callback = requestEntry.callback
                // Entries whose URL contains "rating", and every entry when the code is 0, skip
                // errorHandler. Their own callback gets the original throwable on the main thread
                // instead.
                if (errorCode > 0 && !requestEntry.httpRequest.url.contains("rating")) {
                    errorHandler.handleError(errorCode)
                } else {
                    if (callback != null) {
                        val httpRequest = requestEntry.httpRequest
                        executors.mainExecutor.handler.post { notifyFailure(callback, httpRequest, throwable, requestEntry) }
                    }
                }
            }
            // The queue is emptied whichever way each entry was reported, so no entry survives a
            // failed authentication.
            requestQueue.clear()
        }
    }

    private fun isConnectionError(innerException: Throwable): Boolean {
        // Only the direct cause is checked, and UnknownHostException counts only when it is the
        // throwable itself.
        return innerException is ConnectException ||
                innerException is SocketTimeoutException ||
                innerException is UnknownHostException ||
                innerException.cause is ConnectException ||
                innerException.cause is SocketTimeoutException
    }

    /**
     * The actual execution of finalized [HttpRequest]
     *
     * @param requestEntry represents a [HttpRequest], including its retry count and the
     * response data type
     */
    private fun execute(authToken: AuthToken, requestEntry: RequestEntry<*>) {
        val httpRequest = requestEntry.httpRequest
        val url = httpRequest.url
        // Add Authorization header just before execute an authorized request
        if (url.startsWith(config.endpointUrl)) {
            httpRequest.addHeader("Ujet-Sdk-Version", "2.1.0")
            httpRequest.addHeader("Authorization", String.format("Bearer %s", authToken.authToken))
            val payload = authToken.payload
            val encodedDeviceId = Uri.encode("<device_id>")
            // Uri.encode turns "<device_id>" into "%3Cdevice_id%3E", and that text in the URL and
            // content type becomes the payload's device id. With no payload it becomes the text
            // "null".
            httpRequest.url = encodedDeviceId.toRegex().replace(url, payload?.deviceId.toString())
            val contentType = httpRequest.contentType
            httpRequest.contentType = contentType?.let {
                encodedDeviceId.toRegex().replace(it, payload?.deviceId.toString())
            }
        }
        val callback = object : HttpCallback {

            override fun onFailure(httpRequest: HttpRequest, e: IOException) {
                activeRequests.decrementAndGet()
                // One counter covers both IO failures and 401s and is bumped under the entry's
                // lock. Failures 1 and 2 retry, and failure 3 is reported, so there are at most
                // three attempts.
                val retryCount = synchronized(requestEntry) { ++requestEntry.retryCount }
                if (retryCount < 3) {
                    Logger.logAssert("Retry request [%s] %s", httpRequest.method, httpRequest.url)
                    // A retry calls execute directly. It keeps the same token and does not wait
                    // behind the queue or the two-request check.
                    execute(authToken, requestEntry)
                } else {
                    Logger.logAssert("Request failed [%s] %s", httpRequest.method, httpRequest.url)
                    postFailure(requestEntry, e)
                    drainQueue()
                }
            }

            override fun onResponse(httpRequest: HttpRequest, response: HttpResponse) {
                // Decremented before anything else so the drainQueue at the end sees the freed
                // slot.
                activeRequests.decrementAndGet()
                val statusCode = response.statusCode
                val body = StreamUtil.read(response.inputStream)

                // If unauthorized, re-queue this failed request and then invalidate stored token
                if (statusCode == 401) {
                    synchronized(requestQueue) {
                        // addFirst puts the entry at the head so it runs before requests queued
                        // after it.
                        requestQueue.addFirst(requestEntry)
                    }
                    Logger.logDebug("Unauthorized! This request will be ran after authentication")
                    val retryCount = synchronized(requestEntry) { ++requestEntry.retryCount }
                    if (retryCount < 3) {
                        authManager.invalidateAuthToken()
                    } else {
                        // On the third attempt, onAuthFailure reports and clears every queued
                        // entry, including the one just re-added. It then returns without
                        // draining.
                        onAuthFailure(AuthException("Failed to authenticate"))
                        return
                    }
                } else {
                    val responseHeaders = response.headers
                    // Callback to response listener if any
                    postResponse(requestEntry, statusCode, body, responseHeaders)
                }
                drainQueue()
            }

        }

        // Counted before handing off so a concurrent drainQueue sees the slot as taken.
        activeRequests.incrementAndGet()
        // Execute API calls in background thread pool
        executors.backgroundExecutor.execute(HttpRequestTask(httpRequest, true, callback))
    }

    private fun <T> postResponse(
        requestEntry: RequestEntry<T>,
        code: Int,
        body: String,
        headers: HttpHeaders
    ) {
        // Without a callback nothing is posted and the body is never deserialized.
        if (requestEntry.callback == null) {
            return
        }
        executors.mainExecutor.handler.post { handleResponse(code, this, body, requestEntry, headers) }
    }

    private fun <T> postFailure(typedEntry: RequestEntry<T>, e: Throwable) {
        executors.mainExecutor.handler.post { handleFailure(this, e, typedEntry) }
    }

    /**
     * @param requestType determines how the response body will be deserialized.
     */
    inner class RequestEntry<T>(val httpRequest: HttpRequest,
                                val requestType: Class<T>,
                                var callback: ResponseCallback<T>?) {
        /**
         * Shared by IO failures and 401 responses; reaching 3 ends retries.
         */
        var retryCount = 0
    }

    companion object {
        var instance: ApiDispatcher? = null

        private fun <T> handleResponse(
            code: Int,
            dispatcher: ApiDispatcher,
            body: String,
            requestEntry: RequestEntry<T>,
            httpHeaders: HttpHeaders
        ) {
            // A status below 400 is deserialized into requestType. At 400 and above the body is
            // parsed as ErrorResponse and only its message is kept.
            val response = if (code < 400) {
                val parsedResponse = dispatcher.serializer.deserialize(body, requestEntry.requestType) as T
                HttpResult<T>(statusCode = code, body = body, successBody = parsedResponse, headers = httpHeaders)
            } else {
                val errorResponse: ErrorResponse? = dispatcher.serializer.deserialize(body, ErrorResponse::class.java)
                val errorBody = errorResponse?.message
                HttpResult<T>(statusCode = code, body = body, errorBody = errorBody, headers = httpHeaders).also {
                    Logger.logInfo("%s %s => %d %s", requestEntry.httpRequest.method, requestEntry.httpRequest.url, code, errorBody)
                }
            }

            requestEntry.callback?.onResponse(requestEntry.httpRequest, response)
            // Reset callback
            requestEntry.callback = null
        }

        private fun notifyFailure(callback: ResponseCallback<*>,
                                  request: HttpRequest,
                                  failure: Throwable,
                                  entry: RequestEntry<*>) {
            callback.onError(request, failure)
            // Reset callback
            entry.callback = null
        }

        private fun <T> handleFailure(dispatcher: ApiDispatcher, failure: Throwable, entry: RequestEntry<T>) {
            var innerException = failure
            if (dispatcher.isConnectionError(innerException)) {
                innerException = NetworkException()
            }
            val errorCode = when (innerException) {
                is AuthException -> {
                    UjetErrorCode.AUTHENTICATION_ERROR.errorCode
                }
                is JwtException -> {
                    UjetErrorCode.AUTHENTICATION_JWT_ERROR.errorCode
                }
                is NetworkException -> {
                    val url = entry.httpRequest.url
                    // Network errors on URLs containing "rating", "calls" or "chats" get code 0,
                    // so the request's own callback receives the NetworkException instead of
                    // errorHandler.
                    if (url.contains("rating") || url.contains("calls") || url.contains("chats")) {
                        0
                    } else {
                        UjetErrorCode.NETWORK_ERROR.errorCode
                    }
                }
                else -> 0
            }
            // errorHandler and the callback are exclusive. The callback gets innerException, which
            // is NetworkException for connection failures, not the original throwable.
            if (errorCode > 0) {
                dispatcher.errorHandler.handleError(errorCode)
            } else if (entry.callback != null) {
                entry.callback!!.onError(entry.httpRequest, innerException)
                // Reset callback
                entry.callback = null
            }
        }
    }
}
