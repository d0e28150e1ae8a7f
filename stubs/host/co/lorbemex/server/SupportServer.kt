/*
 * Stands in for the support SDK's server (the vendor's support backend, which can't be had here).
 * A small in-memory HTTP server on 127.0.0.1: it keeps what the SDK sends in [SupportState] and
 * answers from that state. The SDK reaches it through its endpoint setting: the "endpoint_url"
 * preference of co.lorbemex.android.internal.config, which UjetConfig.loadConfiguration reads
 * (see [pointSdkAt]).
 *
 * Extension point: each SDK area adds its endpoints in its own file as a [SupportArea] object and
 * lists it once in [SupportServer.AREAS]. Routes are "METHOD path" patterns relative to the API
 * base, with {name} segments, e.g. route("GET", "chats/{chatId}") { call -> ... }.
 */
package co.lorbemex.server

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** One area's endpoints. */
interface SupportArea {
    fun install(server: SupportServer)
}

/** A request as a handler sees it. */
class SupportCall(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: String,
    /** The end user the bearer token was issued to; 0 for unauthenticated routes. */
    val endUserId: Int
) {
    /** The body as a JSON object (an empty object when it is not JSON). */
    val json: JsonObject by lazy {
        try {
            JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        } catch (e: RuntimeException) {
            JsonObject()
        }
    }

    fun param(name: String): String = params[name] ?: error("no path parameter $name")

    fun intParam(name: String): Int = param(name).toInt()
}

class SupportReply(val status: Int, val body: String) {
    companion object {
        fun json(element: JsonElement, status: Int = 200) = SupportReply(status, element.toString())
        fun error(status: Int, message: String, reason: String = message): SupportReply {
            val body = JsonObject()
            body.addProperty("message", message)
            body.addProperty("reason", reason)
            return SupportReply(status, body.toString())
        }
        fun notFound() = error(404, "not found")
    }
}

class SupportServer : AutoCloseable {
    val state = SupportState()
    private val routes = ArrayList<Route>()
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Every request the server answered, "METHOD /path", in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    val port: Int get() = http.address.port

    /** The API base the SDK's endpoint setting points at. */
    val baseUrl: String get() = "http://127.0.0.1:$port/api/v2/"

    init {
        for (area in AREAS) area.install(this)
        http.createContext("/") { exchange -> handle(exchange) }
        http.executor = Executors.newCachedThreadPool()
        http.start()
    }

    /**
     * Adds a route. [open] routes need no bearer token (auth/token itself, the log proxy).
     */
    fun route(method: String, pattern: String, open: Boolean = false, handler: (SupportCall) -> SupportReply) {
        routes.add(Route(method, pattern.trim('/').split('/'), open, handler))
    }

    /**
     * Makes the SDK in [context] use this server: the stored endpoint takes effect at the next
     * Ujet.init or Ujet.setOptions.
     */
    fun pointSdkAt(context: Context) {
        // the SDK's clients keep the address and sign-in of the server they were made for
        co.lorbemex.android.UjetApi.instance = null
        co.lorbemex.android.ApiDispatcher.instance = null
        co.lorbemex.android.ApiGateway.instance = null
        co.lorbemex.android.AuthManager.instance = null
        co.lorbemex.android.EmailGateway.instance = null
        context.getSharedPreferences("co.lorbemex.android.internal.config", Context.MODE_PRIVATE)
            .edit().putString("endpoint_url", baseUrl).commit()
    }

    override fun close() {
        http.stop(0)
        (http.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            dispatch(exchange)
        } catch (e: Exception) {
            SupportReply.error(500, e.toString())
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun dispatch(exchange: HttpExchange): SupportReply {
        val override = exchange.requestHeaders.getFirst("X-HTTP-Method-Override")
        val method = override ?: exchange.requestMethod
        val rawPath = exchange.requestURI.rawPath
        requests.add("$method $rawPath")
        val path = rawPath.removePrefix("/api/v2/").trim('/')
        val segments = path.split('/').map { URLDecoder.decode(it, "UTF-8") }
        val body = exchange.requestBody.use { String(it.readBytes(), Charsets.UTF_8) }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        for (route in routes) {
            val params = route.match(method, segments) ?: continue
            var endUserId = 0
            if (!route.open) {
                val bearer = headers["authorization"]?.removePrefix("Bearer ")
                endUserId = state.endUserForToken(bearer) ?: return SupportReply.error(401, "Unauthorized", "token is invalid")
            }
            return route.handler(SupportCall(method, path, params, query, headers, body, endUserId))
        }
        return SupportReply.notFound()
    }

    private class Route(
        val method: String,
        val segments: List<String>,
        val open: Boolean,
        val handler: (SupportCall) -> SupportReply
    ) {
        fun match(method: String, path: List<String>): Map<String, String>? {
            if (method != this.method || path.size != segments.size) return null
            val params = HashMap<String, String>()
            for (i in segments.indices) {
                val s = segments[i]
                if (s.startsWith("{") && s.endsWith("}")) params[s.substring(1, s.length - 1)] = path[i]
                else if (s != path[i]) return null
            }
            return params
        }
    }

    companion object {
        /** The areas whose endpoints the server offers; each SDK area adds its object here. */
        val AREAS: List<SupportArea> = listOf(
            CoreEndpoints,
            ChatEndpoints,
            CallEndpoints,
            EmailEndpoints,
            SurveyEndpoints,
            RequestEndpoints,
        )
    }
}
