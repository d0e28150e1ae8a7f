// Stand-in for the OTA updates server (expo-updates protocol; a server that can't be had). It
// listens on 127.0.0.1 and keeps published JS bundles in memory: GET /manifest answers the newest
// update for the request's expo-runtime-version as a JSON manifest, or 204 when there is none;
// GET /assets/<hash> serves a bundle.
package updates

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID

class UpdatesServer : Closeable {
    private class Update(val id: String, val runtimeVersion: String, val createdAt: Instant, val bundle: ByteArray, val hash: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val updates = mutableListOf<Update>()

    /** The manifest URL the app's updates configuration points at. */
    val url: String get() = "$base/manifest"

    private val base: String get() = "http://127.0.0.1:${server.address.port}"

    /** How many bundles were downloaded. */
    @Volatile
    var downloads = 0
        private set

    init {
        server.createContext("/manifest") { exchange -> exchange.answer { manifest(exchange) } }
        server.createContext("/assets/") { exchange -> exchange.answer { asset(exchange) } }
        server.start()
    }

    /** Publishes [bundle] for [runtimeVersion] and returns the new update's id. */
    @Synchronized
    fun publish(runtimeVersion: String, bundle: ByteArray): String {
        val hash = MessageDigest.getInstance("SHA-256").digest(bundle).joinToString("") { "%02x".format(it) }
        return Update(UUID.randomUUID().toString(), runtimeVersion, Instant.now(), bundle, hash).also { updates += it }.id
    }

    @Synchronized
    private fun manifest(exchange: HttpExchange) {
        val runtimeVersion = exchange.requestHeaders.getFirst("expo-runtime-version")
            ?: return exchange.respond(400, "text/plain", "expo-runtime-version is required".toByteArray())
        val update = updates.lastOrNull { it.runtimeVersion == runtimeVersion }
            ?: return exchange.respond(204, null, ByteArray(0))
        val manifest = JSONObject()
            .put("id", update.id)
            .put("createdAt", update.createdAt.toString())
            .put("runtimeVersion", update.runtimeVersion)
            .put(
                "launchAsset",
                JSONObject().put("hash", update.hash).put("key", "bundle").put("contentType", "application/javascript")
                    .put("url", "$base/assets/${update.hash}"),
            )
            .put("assets", org.json.JSONArray())
            .put("metadata", JSONObject())
        exchange.respond(200, "application/json", manifest.toString().toByteArray())
    }

    @Synchronized
    private fun asset(exchange: HttpExchange) {
        val hash = exchange.requestURI.path.removePrefix("/assets/")
        val update = updates.firstOrNull { it.hash == hash } ?: return exchange.respond(404, "text/plain", "no such asset".toByteArray())
        downloads++
        exchange.respond(200, "application/javascript", update.bundle)
    }

    private fun HttpExchange.answer(block: () -> Unit) {
        try {
            if (requestMethod != "GET") respond(405, "text/plain", "method not allowed".toByteArray()) else block()
        } finally {
            close()
        }
    }

    private fun HttpExchange.respond(status: Int, contentType: String?, body: ByteArray) {
        contentType?.let { responseHeaders.add("Content-Type", it) }
        responseHeaders.add("expo-protocol-version", "1")
        sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) responseBody.use { it.write(body) }
    }

    override fun close() = server.stop(0)
}
