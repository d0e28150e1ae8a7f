/*
 * Holds an HTTP status, the raw body text, headers, and a parsed body, an error message or both.
 * successBody and headers are read-only aliases of body and error.
 */
package co.lorbemex.android

class HttpResponse2<T> {

    val statusCode: Int
    val rawBody: String
    val body: T?

    val errorBody: String?
    val error: HttpHeaders?

    constructor(statusCode: Int, rawBody: String, body: T, error: HttpHeaders?) {
        // Success form: errorBody is always null here.
        this.statusCode = statusCode
        this.rawBody = rawBody
        this.body = body
        this.errorBody = null
        this.error = error
    }

    constructor(statusCode: Int, rawBody: String, errorBody: String?, error: HttpHeaders?) {
        // Error form: the parsed body is always null here.
        this.statusCode = statusCode
        this.rawBody = rawBody
        this.body = null
        this.errorBody = errorBody
        this.error = error
    }

    /**
     * The dispatcher's form: [body] is the raw text, with either the parsed [successBody] or the
     * [errorBody] message.
     */
    constructor(
        statusCode: Int,
        body: String,
        successBody: T? = null,
        errorBody: String? = null,
        headers: HttpHeaders?
    ) {
        // Both the parsed body and the error message may be set, or neither.
        this.statusCode = statusCode
        this.rawBody = body
        this.body = successBody
        this.errorBody = errorBody
        this.error = headers
    }

    val successBody: T?
        get() = body

    val headers: HttpHeaders?
        get() = error
}
