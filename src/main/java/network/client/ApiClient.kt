/*
 * Sends ApiRequest objects through a lazily built OkHttp client and reports each outcome to an
 * optional callback as an ApiResponse. send checks the url, builds an OkHttp request with headers
 * from the request and from tempStore, and tags it with that request's tokenization setting. It
 * then enqueues the request on a copy of the shared client that carries the request's timeouts.
 * Interceptors run in order: host rewrite, tokenization, then logging when enabled.
 * CallbackAdapter turns OkHttp success and failure into ApiResponse values.
 */
package network.client

import app.network.ContentType
import app.network.HeaderStore
import app.network.isValidUrl
import app.network.toMimeType as mimeType
import app.network.normalize
import network.http.HttpMethod
import network.model.ApiRequest
import network.model.ApiResponse
import network.model.ErrorType
import network.parsing.parseMap
import network.serialization.toJson
import network.util.BodyWriter
import network.util.logError
import network.util.logRequest
import network.util.logResponse
import network.util.readString
import java.io.IOException
import java.io.InterruptedIOException
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * enableLogging is read only when the lazy client is first built, so it takes effect once per
 * instance.
 */
internal class ApiClient(
    enableLogging: Boolean,
    override val tempStore: HeaderStore,
) : HttpClientApi {
    /**
     * OkHttp's newBuilder copies keep these same interceptor instances, so changing their fields
     * affects every later call.
     */
    private val urlInterceptor = BaseUrlInterceptor()
    private val tokenizationInterceptor =  TokenizationInterceptor()
    /**
     * Built on first read of client in send or cancelAll; Kotlin's default lazy is synchronized,
     * so only one client is built.
     */
    private val lazyClient = lazy {
        val httpClient = OkHttpClient().newBuilder()
            .addInterceptor(urlInterceptor)
            .addInterceptor(tokenizationInterceptor)

        // The single-thread executor runs enqueued calls one at a time. Every per-request copy
        // shares this dispatcher.
        httpClient.dispatcher(dispatcher = Dispatcher(Executors.newSingleThreadExecutor()))

        if (enableLogging)
            httpClient.addInterceptor(LoggingInterceptor())

        httpClient.build()
    }

    private val client: OkHttpClient by lazyClient

    override fun send(
        request: ApiRequest,
        callback: ((ApiResponse) -> Unit)?
    ) {
        // An invalid url returns before client is read, so no OkHttp client is built for it.
        if (!isValidUrl(request.url)) {
            callback?.invoke(ApiResponse(errorType = ErrorType.URL_NOT_VALID))
            return
        }

        // The interceptor is shared by every call, so each call carries its own setting as a tag;
        // the shared flag is only read when a request has no tag.
        tokenizationInterceptor.enabled = request.tokenizationEnabled

        // The tag is keyed by the boxed Boolean class because TokenizationInterceptor looks it up
        // with the same key; the primitive class would not match.
        val okHttpRequest = buildRequest(request.url, request.method, request.headers, request.data, request.contentType)
            .newBuilder()
            .tag(Boolean::class.javaObjectType, request.tokenizationEnabled)
            .build()

        // Only synchronous failures while building or enqueueing land here. Network failures
        // arrive through CallbackAdapter.onFailure.
        try {
            // The copy shares the dispatcher, pool and interceptors and changes only the timeouts.
            // For example, a timeout of 5000 gives 5 s for connect, write and read each.
            client
                .newBuilder()
                .connectTimeout(request.timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(request.timeout, TimeUnit.MILLISECONDS)
                .readTimeout(request.timeout, TimeUnit.MILLISECONDS)
                .build()
                .newCall(okHttpRequest)
                .enqueue(CallbackAdapter(callback))

        } catch (exception: Exception) {
            logError(exception)
            callback?.invoke(
                ApiResponse(
                    error = exception.message,
                ),
            )
        }
    }

    override fun cancelAll() {
        // This reaches calls made through the per-request copies too, because they share this
        // dispatcher.
        client.dispatcher.cancelAll()
    }

    override fun setBaseUrl(url: String?) {
        // Passing null clears the override, so BaseUrlInterceptor leaves hosts unchanged on later
        // calls.
        urlInterceptor.url = url?.normalize()
    }

    /**
     * addHeader appends, so a name present in both maps is sent twice, with the request's value
     * first.
     */
    private fun addHeaders(requestBuilder: Request.Builder, headers: Map<String, String>?): Request.Builder {
        headers?.forEach { (name, value) -> requestBuilder.addHeader(name, value) }
        tempStore.headers.forEach { (name, value) -> requestBuilder.addHeader(name, value) }
        return requestBuilder
    }

    private fun buildRequest(url: String, method: HttpMethod, headers: Map<String, String>?, data: Any?, contentType: ContentType): Request {
        val mimeType = contentType.mimeType().toMediaType()
        val body = BodyWriter.createRequestBody(data?.toString(), mimeType, method)
        val urlRequest = Request.Builder()
            .url(url)
            .method(method.name, body)

        return addHeaders(urlRequest, headers).build()
    }

    //Interceptors and Callback
    //--------------------------------------------------------------------------------

    // Replaces the request host with the configured base url when one is set.
    internal class BaseUrlInterceptor: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()

            if (url != null && url?.isBlank() == false && url != request.url.host) {
                val newUrl = request.url.newBuilder()
                    .scheme(request.url.scheme)
                    .host(url!!)
                    .build()
                request = request.newBuilder().url(newUrl).build()
            }
            return chain.proceed(request)
        }

        /**
         * Written by setBaseUrl on the caller's thread and read on the dispatcher thread.
         */
        var url: String? = null
    }

    internal class LoggingInterceptor: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // The same uuid is passed to both log calls so a request can be matched to its
            // response.
            val uuid = UUID.randomUUID().toString()
            val request = chain.request()
            request.logRequest(
                caller = uuid,
                url = request.url.toString(),
                method = request.method,
                headers = request.headers.toMap(),
                body = request.body.readString(),
                type = Request::class.java.simpleName,
            )

            // Being added last, this sees the request after the host rewrite and tokenization.
            val response = chain.proceed(request)
            logResponse(
                caller = uuid,
                url = response.request.url.toString(),
                code = response.code,
                message = response.message,
                headers = response.headers.toMap(),
                type = Response::class.java.simpleName
            )
            return response
        }
    }

    // Sends only the fields that require tokenization and maps the returned aliases back onto the original fields.
    internal class TokenizationInterceptor: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // The tag set by send takes priority. The shared enabled flag is used only for
            // requests without a tag.
            return if (request.tag(Boolean::class.javaObjectType) ?: enabled) {
                val originalData = parseRequestData(request.body)
                val tokenizedRequest = tokenizeRequest(request, originalData)
                detokenizeResponse(chain.proceed(tokenizedRequest), originalData)
            } else {
                chain.proceed(request)
            }
        }

        /**
         * The body is expected to be {"data":[...]}. Any other shape yields an empty list, and the
         * outgoing body becomes {"data":[]}.
         */
        private fun parseRequestData(body: RequestBody?): MutableList<Map<String, Any>> {
            val json = body?.readString()?.parseMap()
            return (json?.get("data") as? MutableList<Map<String, Any>> ?: mutableListOf())
        }

        private fun tokenizeRequest(request: Request, data: MutableList<Map<String, Any>>): Request {
            // For example, entries for fields a (marked true) and b (marked false) produce a body
            // holding only a's entry.
            val filteredData = data.filter { it["is_required_tokenization"] == true }
            val jsonData = mapOf("data" to filteredData).toJson().toString()
            val newBody = jsonData.toRequestBody(request.body?.contentType())

            return request.newBuilder()
                .url(request.url)
                .headers(request.headers)
                .method(request.method, newBody)
                .build()
        }

        /**
         * The caller receives a flat fieldName-to-value map built in the order of originalData;
         * with toMap, a repeated fieldName keeps its last value. Code, protocol, message and
         * headers come from the server response.
         */
        private fun detokenizeResponse(response: Response, originalData: MutableList<Map<String, Any>>): Response {
            val parsedData = parseResponseData(response)

            val detokenizedData = originalData.map {
                val isTokenized = it["is_required_tokenization"] == true
                // A missing key becomes the text "null" through toString.
                val format = it["format"].toString()
                var data = it["value"].toString()
                val field = it["fieldName"].toString()

                if (isTokenized) {
                    data = resolveAlias(parsedData, data, format)
                }
                Pair(field, data)
            }

            val jsonData = detokenizedData.toMap().toJson().toString()
            val newBody = jsonData.toResponseBody(response.body?.contentType())

            return Response.Builder()
                .request(response.request)
                .body(newBody)
                .code(response.code)
                .protocol(response.protocol)
                .message(response.message)
                .headers(response.headers)
                .build()
        }

        /**
         * string() consumes the server body, which is why detokenizeResponse builds a new Response
         * with a new body.
         */
        fun parseResponseData(request: Response): Collection<Map<String, Any>> {
            val json = request.body?.string()?.parseMap()
            return (json?.get("data") as? Collection<Map<String, Any>> ?: mutableListOf())
        }

        /**
         * For example, data [{value:"v1", aliases:[{format:"A", alias:"t1"}, {format:"B",
         * alias:"t2"}]}] with "v1" and "B" returns "t2". When several entries or aliases match,
         * the fold keeps the last one.
         */
        fun resolveAlias(data: Collection<Map<String, Any?>>, originalValue: String, format: String): String {
            return data
                .filter { it.containsKey("value") && it["value"] == originalValue && it.containsKey("aliases") }
                .fold("") { acc, map ->
                    if (originalValue == map["value"]) {
                        (map["aliases"] as? Collection<Map<String, Any>>)
                            ?.fold(acc) { aliasAcc, aliasMap ->
                                if (aliasMap.containsKey("format") && aliasMap["format"] == format) {
                                    aliasMap["alias"].toString()
                                } else aliasAcc
                            }
                            ?: acc
                    } else acc
                }
        }

        /**
         * Overwritten by send on each call and read only as the fallback described above.
         */
        var enabled: Boolean = false
    }

    internal class CallbackAdapter(private val callback: ((ApiResponse) -> Unit)?) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            logError(e)
            // OkHttp's SocketTimeoutException is an InterruptedIOException, so socket timeouts are
            // reported as TIME_OUT; other IO errors pass on their message.
            when(e) {
                is InterruptedIOException, is TimeoutException -> callback?.invoke(
                    ApiResponse(
                        errorType = ErrorType.TIME_OUT
                    )
                )
                else -> callback?.invoke(
                    ApiResponse(
                        error = e.message
                    )
                )
            }

        }

        /**
         * Called for any HTTP status, including 4xx and 5xx; isSuccessful is true only for 2xx.
         * error carries the status message even on success.
         */
        override fun onResponse(call: Call, response: Response) {
            callback?.invoke(
                    ApiResponse(
                        isSuccessful = response.isSuccessful,
                        data = response.body?.string(),
                        httpCode = response.code,
                        error = response.message,
                    ),
                )
        }
    }
}
