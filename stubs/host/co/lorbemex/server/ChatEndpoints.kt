/*
 * The support server stand-in's chat endpoints (see SupportServer): chats and their tokens,
 * virtual agent settings, the registration of uploaded photos and videos, and the conversations
 * service that the Twilio Conversations stand-in (stubs/java/com/twilio/conversations) talks to.
 * A chat's conversation is "CH<chatId>"; its members are the end user ("end_user-<id>") and the
 * agents ("user-<agentId>"). The functions below the routes act as the agent side in tests.
 */
package co.lorbemex.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ChatEndpoints : SupportArea {
    private const val TYPING_MS = 3000L

    override fun install(server: SupportServer) {
        val state = server.state

        server.route("POST", "chats") { call ->
            val request = call.json.getAsJsonObject("chat") ?: JsonObject()
            val menuId = request.get("menu_id")?.asInt ?: 0
            val menu = state.menu(menuId)
                ?: return@route SupportReply.error(404, "Menu not found")
            // A menu whose chat is deflected after hours refuses new chats with its after-hours text.
            if (menu.getAsJsonObject("channels")?.getAsJsonObject("chat")?.get("deflected_reason")?.asString == "after_hours") {
                val text = menu.getAsJsonArray("settings")?.firstNotNullOfOrNull { it.asJsonObject.getAsJsonObject("after_hours") }
                    ?.getAsJsonObject("message")?.get("text")?.asString
                return@route SupportReply.error(409, text ?: "We are closed", "after_hours")
            }
            val id = state.nextId()
            val user = state.endUsers[call.endUserId]
            val chat = state.add("chats", JsonObject().apply {
                addProperty("id", id)
                addProperty("status", "queued")
                addProperty("status_text", "Waiting for an agent")
                addProperty("channel_sid", "CH$id")
                addProperty("provider_type", "twilio_conversations")
                addProperty("region", "us1")
                request.get("lang")?.let { add("lang", it) }
                add("menus", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("id", menuId)
                        addProperty("name", menu.get("name").asString)
                    })
                })
                add("end_user", JsonObject().apply {
                    addProperty("id", call.endUserId)
                    addProperty("identifier", user?.identifier)
                    addProperty("name", user?.name)
                })
                addProperty("end_user_identity", endUserIdentity(call.endUserId))
                add("request", call.json)
            })
            conversation(state, "CH$id", create = true)!!.getAsJsonObject("participants")
                .add(endUserIdentity(call.endUserId), JsonObject())
            SupportReply.json(chat)
        }

        server.route("GET", "chats/{chatId}") { call ->
            ownChat(state, call)?.let { SupportReply.json(it) } ?: SupportReply.notFound()
        }

        server.route("PATCH", "chats/{chatId}") { call ->
            val chat = ownChat(state, call) ?: return@route SupportReply.notFound()
            val status = call.json.getAsJsonObject("chat")?.get("status")?.asString
                ?: return@route SupportReply.error(422, "No status")
            synchronized(state) { chat.addProperty("status", status) }
            SupportReply.json(chat)
        }

        // The chat's conversations token: a JWT of this server (so it is also the bearer of the
        // conversations routes) whose grants name the identity and the service.
        server.route("POST", "chats/{chatId}/tokens") { call ->
            val chat = ownChat(state, call) ?: return@route SupportReply.notFound()
            val bearer = call.headers["authorization"]?.removePrefix("Bearer ")
            val deviceId = SupportState.decodePayload(bearer)?.get("device_id")?.asInt ?: 0
            val identity = chat.get("end_user_identity").asString
            val grants = JsonObject().apply {
                addProperty("identity", identity)
                add("chat", JsonObject().apply {
                    addProperty("service_sid", "IS${chat.get("id").asInt}")
                    addProperty("service_url", "http://127.0.0.1:${server.port}/api/v2/")
                })
            }
            val token = state.issueToken(call.endUserId, deviceId, extra = JsonObject().apply { add("grants", grants) })
            SupportReply.json(JsonObject().apply {
                addProperty("token", token)
                addProperty("identity", identity)
            })
        }

        server.route("GET", "menus/{menuId}/virtual_agent_settings") {
            SupportReply.json(JsonObject().apply { addProperty("allow_skip_virtual_agent", false) })
        }

        // Uploaded media (see CoreEndpoints' upload targets) is registered with its chat by key.
        server.route("POST", "{commType}/{commId}/photos") { call ->
            val photos = call.json.getAsJsonArray("photos") ?: JsonArray()
            val registered = JsonArray()
            photos.forEach { item ->
                val path = item.asJsonObject.get("path").asString
                registerMedia(state, call, "photo", path)?.let { registered.add(it) }
            }
            SupportReply.json(registered)
        }

        server.route("POST", "{commType}/{commId}/videos") { call ->
            val key = call.json.getAsJsonArray("parts")?.firstOrNull()?.asJsonObject?.get("key")?.asString
                ?: return@route SupportReply.error(422, "No uploaded part")
            registerMedia(state, call, "video", key)?.let { SupportReply.json(it) }
                ?: SupportReply.error(422, "Not uploaded")
        }

        // The conversations service. The identity is the bearer token's grants.identity.
        server.route("GET", "conversations") { call ->
            val identity = identity(call)
            val list = JsonArray()
            synchronized(state) {
                state.records("conversations").filter { it.getAsJsonObject("participants").has(identity) }.forEach {
                    list.add(JsonObject().apply {
                        addProperty("sid", it.get("sid").asString)
                        addProperty("joined", true)
                        addProperty("last_message_index", it.getAsJsonArray("messages").size() - 1)
                    })
                }
            }
            SupportReply.json(JsonObject().apply { add("conversations", list) })
        }

        server.route("GET", "conversations/{sid}") { call ->
            val conversation = conversation(state, call.param("sid")) ?: return@route SupportReply.notFound()
            val after = call.query["after"]?.toIntOrNull() ?: -1
            val now = System.currentTimeMillis()
            synchronized(state) {
                val messages = JsonArray()
                conversation.getAsJsonArray("messages").forEach {
                    if (it.asJsonObject.get("index").asInt > after) messages.add(it)
                }
                val participants = JsonArray()
                conversation.getAsJsonObject("participants").entrySet().forEach { (identity, member) ->
                    val typingAt = member.asJsonObject.get("typing_at")?.asLong ?: 0L
                    participants.add(JsonObject().apply {
                        addProperty("identity", identity)
                        addProperty("typing", now - typingAt < TYPING_MS)
                    })
                }
                SupportReply.json(JsonObject().apply {
                    add("messages", messages)
                    add("participants", participants)
                })
            }
        }

        server.route("GET", "conversations/{sid}/messages") { call ->
            val conversation = conversation(state, call.param("sid")) ?: return@route SupportReply.notFound()
            val last = call.query["last"]?.toIntOrNull() ?: Int.MAX_VALUE
            synchronized(state) {
                val all = conversation.getAsJsonArray("messages")
                val messages = JsonArray()
                all.drop(maxOf(0, all.size() - last)).forEach { messages.add(it) }
                SupportReply.json(JsonObject().apply { add("messages", messages) })
            }
        }

        server.route("POST", "conversations/{sid}/messages") { call ->
            val sid = call.param("sid")
            val body = call.json.get("body")?.asString ?: return@route SupportReply.error(422, "No body")
            postMessage(state, sid, identity(call), body)?.let { SupportReply.json(it) } ?: SupportReply.notFound()
        }

        server.route("POST", "conversations/{sid}/participants") { call ->
            val conversation = conversation(state, call.param("sid")) ?: return@route SupportReply.notFound()
            synchronized(state) { conversation.getAsJsonObject("participants").add(identity(call), JsonObject()) }
            SupportReply.json(JsonObject())
        }

        server.route("DELETE", "conversations/{sid}/participants") { call ->
            val conversation = conversation(state, call.param("sid")) ?: return@route SupportReply.notFound()
            synchronized(state) { conversation.getAsJsonObject("participants").remove(identity(call)) }
            SupportReply.json(JsonObject())
        }

        server.route("POST", "conversations/{sid}/participants/attributes") { call ->
            val member = member(state, call) ?: return@route SupportReply.notFound()
            synchronized(state) { member.add("attributes", call.json.get("attributes")) }
            SupportReply.json(member)
        }

        server.route("POST", "conversations/{sid}/typing") { call ->
            val member = member(state, call) ?: return@route SupportReply.notFound()
            synchronized(state) { member.addProperty("typing_at", System.currentTimeMillis()) }
            SupportReply.json(JsonObject())
        }
    }

    /* The agent side */

    fun chat(server: SupportServer, chatId: Int): JsonObject? = server.state.find("chats", chatId)

    /** The agent takes the chat: it is assigned and the agent joins its conversation. */
    fun assignAgent(server: SupportServer, chatId: Int, agentId: Int = 7, name: String = "Alex") {
        val state = server.state
        val chat = state.find("chats", chatId) ?: error("no chat $chatId")
        synchronized(state) {
            chat.addProperty("status", "assigned")
            chat.addProperty("status_text", "Chatting with $name")
            chat.add("agent", JsonObject().apply {
                addProperty("id", agentId)
                addProperty("name", name)
            })
        }
        conversation(state, "CH$chatId")!!.getAsJsonObject("participants").add("user-$agentId", JsonObject())
    }

    /** The agent posts a text message to the chat. */
    fun agentSays(server: SupportServer, chatId: Int, text: String, agentId: Int = 7): JsonObject? {
        val body = JsonObject().apply {
            addProperty("type", "text")
            addProperty("content", text)
        }
        return postMessage(server.state, "CH$chatId", "user-$agentId", body.toString())
    }

    /** The agent starts or stops typing. */
    fun agentTyping(server: SupportServer, chatId: Int, typing: Boolean, agentId: Int = 7) {
        val member = conversation(server.state, "CH$chatId")?.getAsJsonObject("participants")
            ?.getAsJsonObject("user-$agentId") ?: return
        synchronized(server.state) { member.addProperty("typing_at", if (typing) System.currentTimeMillis() else 0L) }
    }

    /** The chat's conversation messages, oldest first, each body parsed. */
    fun messages(server: SupportServer, chatId: Int): List<JsonObject> = synchronized(server.state) {
        conversation(server.state, "CH$chatId")?.getAsJsonArray("messages")?.map { it.asJsonObject } ?: emptyList()
    }

    private fun endUserIdentity(endUserId: Int) = "end_user-$endUserId"

    private fun identity(call: SupportCall): String {
        val bearer = call.headers["authorization"]?.removePrefix("Bearer ")
        return SupportState.decodePayload(bearer)?.getAsJsonObject("grants")?.get("identity")?.asString
            ?: endUserIdentity(call.endUserId)
    }

    private fun ownChat(state: SupportState, call: SupportCall): JsonObject? =
        state.find("chats", call.intParam("chatId"))
            ?.takeIf { it.getAsJsonObject("end_user").get("id").asInt == call.endUserId }

    private fun conversation(state: SupportState, sid: String, create: Boolean = false): JsonObject? = synchronized(state) {
        state.records("conversations").firstOrNull { it.get("sid").asString == sid }
            ?: if (create) state.add("conversations", JsonObject().apply {
                addProperty("sid", sid)
                add("participants", JsonObject())
                add("messages", JsonArray())
            }) else null
    }

    private fun member(state: SupportState, call: SupportCall): JsonObject? =
        conversation(state, call.param("sid"))?.getAsJsonObject("participants")?.getAsJsonObject(identity(call))

    private fun postMessage(state: SupportState, sid: String, author: String, body: String): JsonObject? {
        val conversation = conversation(state, sid) ?: return null
        return synchronized(state) {
            val messages = conversation.getAsJsonArray("messages")
            val message = JsonObject().apply {
                addProperty("sid", "IM${state.nextId()}")
                addProperty("index", messages.size())
                addProperty("author", author)
                addProperty("body", body)
                addProperty("date_created", isoFormat().format(Date()))
                add("attributes", JsonObject())
            }
            messages.add(message)
            message
        }
    }

    private fun registerMedia(state: SupportState, call: SupportCall, type: String, key: String): JsonObject? {
        val upload = synchronized(state) { state.records("uploads").lastOrNull { it.get("key").asString == key } }
            ?: return null
        return state.add("media", JsonObject().apply {
            addProperty("media_id", state.nextId())
            addProperty("type", type)
            addProperty("comm_type", call.param("commType"))
            addProperty("comm_id", call.intParam("commId"))
            addProperty("s3_path", key)
            addProperty("bytes", upload.get("bytes").asInt)
        })
    }

    private fun isoFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}
