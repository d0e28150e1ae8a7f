/*
 * Describes an outgoing HTTP call and assembles its final URL through a fluent builder.
 * RequestBuilder collects a base URL, a path held in its body field, path and query parameters,
 * headers, multipart parts and a timeout. build() then substitutes placeholders, joins base and
 * path, appends the encoded query string and copies the rest onto a new HttpRequest. The companion
 * Builder passes its path argument into that body slot, so base and path are joined exactly as
 * given. HttpRequest only carries the result, and its addHeader creates the header map on first
 * use.
 */
package co.lorbemex.android

import android.net.Uri
import java.util.Collections

class HttpRequest {
    var method: HttpMethod
    var url: String
    var headers: HashMap<String, String>? = null
    var contentType: String? = null
    /**
     * Zero means no timeout was set; build() copies only values above zero.
     */
    var timeout = 0

    /**
     * Multipart parts to be uploaded with the request
     */
    var multipartContents: List<MediaUploadPart>? = null

    constructor(url: String, method: HttpMethod) {
        this.url = url
        this.method = method
    }

    fun addHeader(key: String, value: String) {
        val headers = headers ?: HashMap()
        headers[key] = value
        this.headers = headers
    }

    override fun toString(): String {
        return "[$method] $url"
    }

    /**
     * The RequestBuilder simplifies building a clean [HttpRequest]
     * object.
     */
    class RequestBuilder {
        private var url: String?
        private var method: HttpMethod
        private var body: String?
        private var headers: HashMap<String, String>? = null
        private var queryParams: HashMap<String, Any?>? = null
        private var pathParams: HashMap<String, Any?>? = null
        private var contentType: String? = null
        private var multipartContents: MutableList<MediaUploadPart>? = null
        var timeout = 0

        /**
         * Defaults to POST with no path part.
         */
        constructor(url: String?) {
            this.url = url
            this.method = HttpMethod.Post
            body = null
        }

        constructor(
            url: String?,
            body: String?,
            method: HttpMethod
        ) {
            this.url = url
            this.body = body
            this.method = method
        }

        /**
         * Stores the value as the content type and, whatever that value is, sets a JSON UTF-8
         * Content-Type header, replacing any earlier one.
         */
        fun contentType(contentType: String?): RequestBuilder {
            this.contentType = contentType
            addHeader("Content-Type", "application/json; charset=UTF-8")
            return this
        }

        fun addQueryParam(
            key: String,
            value: Any?
        ): RequestBuilder {
            // Parameters live in a map, so adding the same key twice keeps only the last value.
            val queryParams = queryParams ?: HashMap()
            queryParams[key] = value
            this.queryParams = queryParams
            return this
        }

        fun addPathParam(key: String, value: Any?): RequestBuilder {
            val pathParams = pathParams ?: HashMap()
            pathParams[key] = value
            this.pathParams = pathParams
            return this
        }

        fun pathParam(key: String, value: Any?): RequestBuilder = addPathParam(key, value)

        /**
         * The JSON content sent with the request; the same as [contentType].
         */
        fun body(content: String?): RequestBuilder = contentType(content)

        fun setBody(content: String?): RequestBuilder = contentType(content)

        fun addHeader(key: String, value: String): RequestBuilder {
            val headers = headers ?: HashMap()
            headers[key] = value
            this.headers = headers
            return this
        }

        /**
         * Parts accumulate across calls in the order given.
         */
        fun addMultipart(vararg multipartContents: MediaUploadPart): RequestBuilder {
            val parts = this.multipartContents ?: ArrayList()
            Collections.addAll(parts, *multipartContents)
            this.multipartContents = parts
            return this
        }

        fun build(): HttpRequest {
            // Each {key} is matched by a regular expression built from the key, in both the base
            // URL and the path. A null value is written as the text null.
            if (pathParams != null) {
                // Replace each {key} placeholder with its value
                for ((key, value) in pathParams!!) {
                    url =
                        url?.replace(Regex(String.format("\\{%s\\}", key)), value.toString())
                    body =
                        body?.replace(Regex(String.format("\\{%s\\}", key)), value.toString())
                }
            }
            val builder = StringBuilder()
            builder.append(url)
            if (body != null) {
                builder.append(body)
            }
            if (queryParams != null) {
                val values = ArrayList<String>(queryParams!!.size)
                // Keys and values are percent-encoded separately. Parameter order follows the
                // HashMap's iteration order, not the order they were added.
                for ((key, value) in queryParams!!) {
                    val param = Uri.encode(key) + "=" + Uri.encode(value.toString())
                    values.add(param)
                }

                val separator = values.joinToString("&")
                // joinToString never returns null, and the map only exists once a parameter was
                // added, so the ? is appended whenever any query parameter was set.
                if (separator != null) {
                    builder.append("?$separator")
                }
            }
            val request = HttpRequest(builder.toString(), method)
            // toList copies the parts, so addMultipart calls made after build() do not change this
            // request.
            request.multipartContents = multipartContents?.toList()
            if (contentType != null) {
                request.contentType = contentType
            }
            if (headers != null) {
                // The builder's header map is handed over as is, not copied, so headers added to
                // the builder after build() also appear on this request.
                request.headers = headers
            }
            if (timeout > 0) {
                request.timeout = timeout
            }
            return request
        }
    }

    companion object {
        /**
         * A builder for the request to [path] under [baseUrl], e.g. ("https://host/api/v2/", "calls/{callId}").
         */
        @JvmStatic
        fun Builder(baseUrl: String?, path: String?, method: HttpMethod): RequestBuilder =
            RequestBuilder(baseUrl, path, method)
    }
}
