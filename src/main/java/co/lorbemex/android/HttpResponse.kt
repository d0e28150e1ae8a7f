/*
 * Holds an HTTP status code, a body stream, and headers wrapped in HttpHeaders.
 */
package co.lorbemex.android

import java.io.InputStream

class HttpResponse(var statusCode: Int, var inputStream: InputStream, headers: Map<String, List<String>>) {
    var headers = HttpHeaders(headers)
}
