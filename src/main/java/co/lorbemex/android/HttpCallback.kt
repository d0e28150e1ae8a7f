package co.lorbemex.android

import java.io.IOException

/**
 * Receives the raw outcome of an [HttpRequestTask]: the response with its open stream, or the I/O
 * failure.
 */
interface HttpCallback {
    fun onFailure(httpRequest: HttpRequest, e: IOException)

    fun onResponse(httpRequest: HttpRequest, response: HttpResponse)
}
