/*
 * The support server stand-in's memory (see SupportServer): end users and their devices, the
 * tokens it issued, the company settings and menus it serves, and every record the SDK sends
 * (custom data, ratings, client events, logs, uploads, and the areas' chats, calls, emails and
 * surveys), kept per kind in [records].
 */
package co.lorbemex.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class SupportState {
    class EndUser(val id: Int, val identifier: String?, var name: String?, var email: String?, var phone: String?)

    class Device(val id: Int, val endUserId: Int, val uuid: String?, val token: String?, val modules: List<String>)

    val companyKey = "mirobex"
    val subdomain = "mirobex"

    /** GET company answers this; tests and areas may change it. */
    val company: JsonObject = JsonObject().apply {
        addProperty("display_name", "MiroBex Support")
        addProperty("support_email", "support@mirobex.example")
        addProperty("phone_number", "+15550100")
        add("languages", JsonArray())
        addProperty("pstn_fallback_enabled", true)
    }

    /** GET menus answers these (each a menu object with id, key, name, position, channels, settings, children). */
    val menus = JsonArray().apply {
        add(JsonObject().apply {
            addProperty("id", 1)
            addProperty("key", "support")
            addProperty("name", "Support")
            addProperty("position", 0)
            addProperty("hidden", false)
            add("children", JsonArray())
            // the contact channels as the SDK's menu models read them (Channels, Channel.enabled)
            add("channels", com.google.gson.JsonParser.parseString("""{"email":{"enabled":true,"email":"support@mirobex.example"},
                "chat":{"enabled":true},"voice_call":{"enabled":true,"instant_enabled":true}}"""))
            add("settings", JsonArray())
        })
    }

    /** The menu with [id] at any depth of [menus] and their children, as chats and calls name it. */
    fun menu(id: Int): JsonObject? = allMenus(menus).firstOrNull { it.get("id").asInt == id }

    /** The menu whose direct access [key] is given, at any depth. */
    fun menu(key: String): JsonObject? = allMenus(menus).firstOrNull { it.get("key")?.asString == key }

    private fun allMenus(list: JsonArray): Sequence<JsonObject> = list.asSequence().map { it.asJsonObject }
        .flatMap { sequenceOf(it) + allMenus(it.getAsJsonArray("children") ?: JsonArray()) }

    /** Seconds an agent spends on one chat or call: GET menus/{id}/wait_times counts it per contact queued. */
    var secondsPerContact = 60

    val endUsers = LinkedHashMap<Int, EndUser>()
    val devices = LinkedHashMap<Int, Device>()
    /** Bearer token for the remote-log proxy, issued with each auth token. */
    val logProxyTokens = HashSet<String>()

    private val ids = AtomicInteger(100)
    private val records = HashMap<String, MutableList<JsonObject>>()
    private val secret = SecretKeySpec("support-server-secret".toByteArray(), "HmacSHA256")

    fun nextId(): Int = ids.incrementAndGet()

    /** The records of one kind ("chats", "calls", "emails", "ratings", "logs" ...), oldest first. */
    @Synchronized
    fun records(kind: String): MutableList<JsonObject> = records.getOrPut(kind) { ArrayList() }

    @Synchronized
    fun add(kind: String, record: JsonObject): JsonObject {
        records(kind).add(record)
        return record
    }

    @Synchronized
    fun find(kind: String, id: Int): JsonObject? =
        records(kind).firstOrNull { it.has("id") && it.get("id").asInt == id }

    @Synchronized
    fun endUserFor(identifier: String?, name: String?, email: String?, phone: String?): EndUser {
        val known = if (identifier.isNullOrEmpty()) null else endUsers.values.firstOrNull { it.identifier == identifier }
        val user = known ?: EndUser(nextId(), identifier, name, email, phone).also { endUsers[it.id] = it }
        if (name != null) user.name = name
        if (email != null) user.email = email
        if (phone != null) user.phone = phone
        return user
    }

    @Synchronized
    fun deviceFor(endUserId: Int, uuid: String?, token: String?, modules: List<String>): Device {
        val known = devices.values.firstOrNull { it.endUserId == endUserId && it.uuid == uuid }
        return known ?: Device(nextId(), endUserId, uuid, token, modules).also { devices[it.id] = it }
    }

    /**
     * A signed token (HS256 JWT) naming the end user and device, valid for [ttlSeconds]; [extra]
     * claims are added to the payload.
     */
    fun issueToken(endUserId: Int, deviceId: Int, ttlSeconds: Long = 3600, extra: JsonObject? = null): String {
        val payload = JsonObject().apply {
            extra?.entrySet()?.forEach { (key, value) -> add(key, value) }
            addProperty("company_id", 1)
            addProperty("company_name", company.get("display_name").asString)
            addProperty("subdomain", subdomain)
            addProperty("end_user_id", endUserId)
            addProperty("device_id", deviceId)
            addProperty("exp", System.currentTimeMillis() / 1000 + ttlSeconds)
        }
        val head = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64(payload.toString().toByteArray())
        return head + "." + b64(sign(head))
    }

    /** The end user of a token this server issued and that has not expired; null otherwise. */
    fun endUserForToken(token: String?): Int? {
        val parts = token?.split('.') ?: return null
        if (parts.size != 3 || b64(sign(parts[0] + "." + parts[1])) != parts[2]) return null
        val payload = decodePayload(token) ?: return null
        if (payload.get("exp").asLong < System.currentTimeMillis() / 1000) return null
        return payload.get("end_user_id").asInt
    }

    private fun sign(text: String): ByteArray = Mac.getInstance("HmacSHA256").run {
        init(secret)
        doFinal(text.toByteArray())
    }

    companion object {
        fun b64(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

        /** The payload of any JWT (signed by whoever), or null when it is not one. */
        fun decodePayload(jwt: String?): JsonObject? {
            val parts = jwt?.split('.') ?: return null
            if (parts.size != 3) return null
            return try {
                com.google.gson.JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject
            } catch (e: RuntimeException) {
                null
            }
        }
    }
}
