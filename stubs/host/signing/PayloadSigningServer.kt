// Stand-in for the app backend's support-payload signing endpoint (a server that can't be had).
// It listens on 127.0.0.1, takes the JSON payload the app POSTs, and answers {"token": <JWT>}:
// the payload with iat and exp added, signed HS256 with this server's key.
package signing

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class PayloadSigningServer(
    private val key: ByteArray = ByteArray(32).also { SecureRandom().nextBytes(it) },
    private val lifetimeSeconds: Long = 600,
) : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The signing URL; the app reaches it as the serviceUrl it is given. */
    val url: String get() = "http://127.0.0.1:${server.address.port}$PATH"

    /** How many payloads were signed. */
    @Volatile
    var signed = 0
        private set

    init {
        server.createContext(PATH, ::handle)
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            if (exchange.requestMethod != "POST") return exchange.respond(405, """{"error":"method not allowed"}""")
            val payload = runCatching { Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject }
                .getOrElse { return exchange.respond(400, """{"error":"payload must be a JSON object"}""") }
            val token = sign(payload)
            signed++
            exchange.respond(200, JsonObject(mapOf("token" to JsonPrimitive(token))).toString())
        } finally {
            exchange.close()
        }
    }

    fun sign(payload: JsonObject): String {
        val now = System.currentTimeMillis() / 1000
        val claims = JsonObject(payload + mapOf("iat" to JsonPrimitive(now), "exp" to JsonPrimitive(now + lifetimeSeconds)))
        val content = "${encode(HEADER.toByteArray())}.${encode(claims.toString().toByteArray())}"
        return "$content.${encode(mac(content))}"
    }

    /** The claims of [token] when this server signed it and it has not expired, else null. */
    fun verify(token: String): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        val expected = encode(mac("${parts[0]}.${parts[1]}"))
        if (!MessageDigest.isEqual(expected.toByteArray(), parts[2].toByteArray())) return null
        val claims = Json.parseToJsonElement(Base64.getUrlDecoder().decode(parts[1]).decodeToString()).jsonObject
        val exp = (claims["exp"] as? JsonPrimitive)?.content?.toLongOrNull() ?: return null
        return claims.takeIf { exp >= System.currentTimeMillis() / 1000 }
    }

    private fun mac(content: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(content.toByteArray())

    private fun encode(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun HttpExchange.respond(status: Int, body: String) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)

    private companion object {
        const val PATH = "/ujet/sign"
        const val HEADER = """{"alg":"HS256","typ":"JWT"}"""
    }
}
