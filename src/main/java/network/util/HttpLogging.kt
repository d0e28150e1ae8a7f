package network.util

import network.http.HttpMethod
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import vgs.logging.VgsLogger

object BodyWriter {
    /**
     * GET sends no body; other methods send the data, or an empty body when there is none.
     */
    fun createRequestBody(data: String?, mediaType: MediaType, method: HttpMethod): RequestBody? =
        if (method == HttpMethod.GET) null else (data ?: "").toRequestBody(mediaType)
}

/**
 * The body's text, read from a copy so the body can still be sent; empty when there is none.
 */
fun RequestBody?.readString(): String = this?.let { Buffer().also(it::writeTo).readUtf8() } ?: ""

fun logError(error: Throwable) = VgsLogger.warn(error.javaClass.simpleName, error.message ?: error.toString())

@Suppress("UnusedReceiverParameter")
fun Request.logRequest(caller: String, url: String, method: String, headers: Map<String, String>, body: String, type: String) =
    VgsLogger.debug(type, "$caller $method $url headers=$headers body=$body")

fun logResponse(caller: String, url: String, code: Int, message: String, headers: Map<String, String>, type: String) =
    VgsLogger.debug(type, "$caller $code $message $url headers=$headers")
