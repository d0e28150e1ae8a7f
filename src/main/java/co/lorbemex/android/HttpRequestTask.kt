/*
 * Runs one HTTP request on HttpURLConnection and hands the outcome to an optional HttpCallback. It
 * opens the connection, applies timeout, method and headers, writes multipart parts when present,
 * reads the status and picks the success or error stream, then reports onResponse with that
 * stream. An IOException anywhere is reported through onFailure instead, and the finally block
 * closes the stream and disconnects in both cases.
 */
package co.lorbemex.android

import android.os.SystemClock
import android.text.TextUtils
import android.webkit.URLUtil

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import javax.net.ssl.HttpsURLConnection

internal class HttpRequestTask(
    private val request: Request,
    private val logEnabled: Boolean,
    private val callback: HttpCallback?
) : Runnable {
    override fun run() {
        val startTime = SystemClock.elapsedRealtime()
        var stream: InputStream? = null
        var connection: HttpURLConnection? = null
        try {
            val url = URL(request.url)
            // Any URL that is not plain http is opened as an HttpsURLConnection.
            connection = if (URLUtil.isHttpUrl(request.url)) {
                url.openConnection() as HttpURLConnection
            } else {
                url.openConnection() as HttpsURLConnection
            }
            connection.apply {
                doInput = true
                // A timeout of zero or less falls back to 60000 ms for both read and connect.
                readTimeout = request.timeout.takeIf { it > 0 } ?: 60000
                connectTimeout = request.timeout.takeIf { it > 0 } ?: 60000
                requestMethod = request.method.verb
                request.headers?.forEach { key, value ->
                    setRequestProperty(key, value)
                }
                if (request.method == HttpMethod.Patch) {
                    // HttpUrlConnection doesn't support Patch
                    setRequestProperty("X-HTTP-Method-Override", "PATCH")
                }
            }

            val multipartContents = request.multipartContents
            if (multipartContents?.isNotEmpty() == true) {
                // Parts are written in list order, then finish is called, all before the response
                // code is read.
                val writer = MultipartWriter(connection, "UTF-8")
                multipartContents.forEach {
                    writer.writePart(it)
                }
                writer.finish()
            } else if (!TextUtils.isEmpty(request.contentType)) {
                connection.doOutput = true
                connection.outputStream.apply {
                    write(request.contentType?.toByteArray(Charsets.UTF_8))
                    close()
                }
            }

            val statusCode = connection.responseCode
            // Any 2xx uses inputStream; other codes use errorStream, or an empty stream when there
            // is none, so the callback always gets a non-null stream.
            stream = if (statusCode in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream ?: ByteArrayInputStream(ByteArray(0))
            }

            if (logEnabled) {
                // i.e. GET /chat => 200 (1.2s)
                val elapsed = (SystemClock.elapsedRealtime() - startTime) / 1000.0f
                Logger.logDebug(
                    "%s %s => %d (%.2fs)",
                    request.method,
                    request.url,
                    statusCode,
                    elapsed
                )
            }

            // The stream is closed in the finally block right after this returns, so the callback
            // must consume it before returning.
            callback?.onResponse(
                request,
                HttpResponse(statusCode, stream, connection.headerFields)
            )
        } catch (e: IOException) {
            e.printStackTrace()
            callback?.onFailure(request, e)
            if (logEnabled) {
                val elapsed = (SystemClock.elapsedRealtime() - startTime) / 1000.0f
                Logger.logWarning(
                    "[Failed %s] %s %s (%.2fs)",
                    e.message,
                    request.method,
                    request.url,
                    elapsed
                )
            }
        } finally {
            if (stream != null) {
                IoUtils.closeQuietly(stream)
            }
            connection?.disconnect()
        }
    }
}
