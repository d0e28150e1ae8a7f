/*
 * The support server stand-in's call endpoints (see SupportServer): VoIP providers, calls (instant,
 * scheduled, voicemail, in-app IVR) and their tokens, escalations and deflection offers, time slots
 * for a callback, the audible (waiting) messages, and the voice service that the call transport
 * stand-in (VoiceTransport) connects the end user's audio through. The functions below the routes
 * act as the agent side and the push sender in tests.
 */
package co.lorbemex.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object CallEndpoints : SupportArea {

    override fun install(server: SupportServer) {
        val state = server.state

        server.route("GET", "calls/voip_providers") {
            SupportReply.json(JsonArray().apply { add(VOIP_PROVIDER) })
        }

        server.route("POST", "calls") { call ->
            val request = call.json.getAsJsonObject("call") ?: JsonObject()
            val menuId = request.intOrNull("menu_id") ?: 0
            val menu = state.menu(menuId) ?: return@route SupportReply.error(404, "Menu not found")
            val scheduled = request.text("type") == "app_scheduled_call"
            val voicemail = request.text("voicemail_reason")
            val status = when {
                scheduled -> "scheduled"
                !voicemail.isNullOrEmpty() -> "voicemail"
                else -> "queued"
            }
            val record = newCall(server, call.endUserId, if (scheduled) "ScheduledCall" else "IncomingCall", status, menu)
            synchronized(state) {
                request.text("lang")?.let { record.addProperty("lang", it) }
                record.addProperty("voip_provider", request.text("voip_provider"))
                record.addProperty("recording_permitted", request.text("recording_permission") == "recording_permission_granted")
                request.text("scheduled_at")?.let { record.addProperty("scheduled_at", it) }
                voicemail?.let { record.addProperty("voicemail_reason", it) }
                call.json.get("phone_number")?.takeUnless { it.isJsonNull }?.let { record.add("phone_number", it) }
                record.add("request", call.json)
            }
            SupportReply.json(record)
        }

        server.route("GET", "calls") { call ->
            val inProgress = call.query["in_progress"] == "true"
            SupportReply.json(JsonArray().apply {
                ownCalls(state, call.endUserId)
                    .filter { !inProgress || it.text("status") !in TERMINAL }
                    .forEach { add(it) }
            })
        }

        server.route("GET", "calls/{callId}") { call ->
            ownCall(state, call)?.let { SupportReply.json(it) } ?: SupportReply.notFound()
        }

        server.route("PATCH", "calls/{callId}") { call ->
            val record = ownCall(state, call) ?: return@route SupportReply.notFound()
            val update = call.json.getAsJsonObject("call") ?: return@route SupportReply.error(422, "No status")
            val status = update.text("status") ?: return@route SupportReply.error(422, "No status")
            synchronized(state) {
                record.addProperty("status", status)
                update.text("fail_reason")?.let { record.addProperty("fail_reason", it) }
                update.text("fail_details")?.let { record.addProperty("fail_details", it) }
                if (status in TERMINAL) endParticipants(record)
            }
            SupportReply.json(record)
        }

        // The call's voice token: a JWT of this server (so it is also the bearer of the voice
        // routes) whose grants name the call and the voice service.
        server.route("POST", "calls/{callId}/tokens") { call ->
            val record = ownCall(state, call) ?: return@route SupportReply.notFound()
            val bearer = call.headers["authorization"]?.removePrefix("Bearer ")
            val deviceId = SupportState.decodePayload(bearer)?.get("device_id")?.asInt ?: 0
            val grants = JsonObject().apply {
                addProperty("identity", "end_user-${call.endUserId}")
                add("voice", JsonObject().apply {
                    addProperty("call_id", record.get("id").asInt)
                    addProperty("service_url", "http://127.0.0.1:${server.port}/api/v2/")
                })
            }
            val token = state.issueToken(call.endUserId, deviceId, extra = JsonObject().apply { add("grants", grants) })
            SupportReply.json(JsonObject().apply { addProperty("token", token) })
        }

        server.route("POST", "calls/{callId}/escalate") { call ->
            val record = ownCall(state, call) ?: return@route SupportReply.notFound()
            val escalation = state.add("escalations", JsonObject().apply {
                addProperty("id", state.nextId())
                addProperty("comm_id", record.get("id").asInt)
                addProperty("comm_type", "calls")
                addProperty("status", "created")
            })
            SupportReply.json(escalation)
        }

        server.route("GET", "calls/{callId}/escalations") { call ->
            val callId = ownCall(state, call)?.get("id")?.asInt ?: return@route SupportReply.notFound()
            SupportReply.json(JsonArray().apply {
                synchronized(state) { state.records("escalations").filter { it.get("comm_id").asInt == callId } }
                    .forEach { add(it) }
            })
        }

        // What the end user may take instead of waiting: set by the agent side (offerDeflection).
        server.route("GET", "calls/{callId}/deflections") { call ->
            val record = ownCall(state, call) ?: return@route SupportReply.notFound()
            val offer = synchronized(state) { record.getAsJsonObject("deflection") }
                ?: return@route SupportReply.json(JsonObject())
            SupportReply.json(offer)
        }

        server.route("POST", "calls/{callId}/smart_actions") { call ->
            val record = ownCall(state, call) ?: return@route SupportReply.notFound()
            synchronized(state) { record.add("verifiable", call.json.get("verifiable")) }
            SupportReply.json(JsonObject())
        }

        // Callback times for the next working day's hours, on the hour, in the server's format.
        server.route("GET", "menus/{menuId}/time_slots") { call ->
            state.menu(call.intParam("menuId")) ?: return@route SupportReply.error(404, "Menu not found")
            val hour = 3600_000L
            val start = (System.currentTimeMillis() / hour + 1) * hour
            SupportReply.json(JsonArray().apply {
                for (i in 0 until SLOTS) add(serverTime(Date(start + i * hour)))
            })
        }

        // The end user is about to dial the support number from the app: the call is expected.
        server.route("POST", "calls/in_app_ivr") { call ->
            val menuId = call.json.intOrNull("menu_id") ?: 0
            val menu = state.menu(menuId) ?: return@route SupportReply.error(404, "Menu not found")
            val record = newCall(server, call.endUserId, "InAppIvrCall", "queued", menu)
            synchronized(state) {
                call.json.text("phone_number")?.let { record.addProperty("phone_number", it) }
                call.json.text("lang")?.let { record.addProperty("lang", it) }
                record.add("request", call.json)
            }
            SupportReply.json(record)
        }

        server.route("GET", "audible_messages/{lang}") {
            SupportReply.json(JsonObject().apply {
                for (key in listOf("call.connecting", "call.holding", "call.waiting", "call.record_a_call")) {
                    add(key, message(server, key))
                }
            })
        }

        server.route("GET", "audible_messages/queue/{lang}/{menuId}") {
            SupportReply.json(JsonObject().apply { add("call.waiting", message(server, "call.waiting")) })
        }

        // A message's recorded audio (set by the company, see recordAudible), fetched without a token.
        server.route("GET", "audible_messages/audio/{key}", open = true) { call ->
            audio(state, call.param("key"))?.let { SupportReply(200, it.get("content").asString) } ?: SupportReply.notFound()
        }

        // The voice service: the end user's audio leg of a call, opened with the call's voice
        // token (VoiceTransport).
        server.route("POST", "voice/calls") { call ->
            val bearer = call.headers["authorization"]?.removePrefix("Bearer ")
            val grant = SupportState.decodePayload(bearer)?.getAsJsonObject("grants")?.getAsJsonObject("voice")
                ?: return@route SupportReply.error(403, "No voice grant")
            val callId = grant.get("call_id").asInt
            val record = state.find("calls", callId)?.takeIf { it.get("end_user_id").asInt == call.endUserId }
                ?: return@route SupportReply.notFound()
            if (call.json.getAsJsonObject("params")?.text("call_id") != callId.toString()) {
                return@route SupportReply.error(422, "The call does not match the token")
            }
            val leg = state.add("voice_legs", JsonObject().apply {
                addProperty("sid", "CA${state.nextId()}")
                addProperty("call_id", callId)
                addProperty("status", "connected")
                addProperty("muted", false)
            })
            synchronized(state) {
                record.addProperty("voice_sid", leg.get("sid").asString)
                // With the agent already on the call, the end user's audio joining connects it.
                if (record.text("status") in setOf("assigned", "connecting")) record.addProperty("status", "connected")
            }
            SupportReply.json(leg)
        }

        server.route("POST", "voice/calls/{sid}/mute") { call ->
            val leg = voiceLeg(state, call.param("sid")) ?: return@route SupportReply.notFound()
            synchronized(state) { leg.addProperty("muted", call.json.get("muted")?.asBoolean ?: false) }
            SupportReply.json(leg)
        }

        server.route("DELETE", "voice/calls/{sid}") { call ->
            val leg = voiceLeg(state, call.param("sid")) ?: return@route SupportReply.notFound()
            synchronized(state) {
                leg.addProperty("status", "disconnected")
                // A voicemail is recorded while its audio leg is open; hanging up delivers it.
                val record = state.records("calls").firstOrNull { it.get("id").asInt == leg.get("call_id").asInt }
                if (record?.text("status") == "voicemail") record.addProperty("status", "voicemail_received")
            }
            SupportReply.json(leg)
        }
    }

    // The agent side and the push sender, for tests.

    fun call(server: SupportServer, callId: Int): JsonObject? = server.state.find("calls", callId)

    fun calls(server: SupportServer): List<JsonObject> = synchronized(server.state) { server.state.records("calls").toList() }

    /** The audio leg the end user opened for the call, if any. */
    fun voiceLegOf(server: SupportServer, callId: Int): JsonObject? = synchronized(server.state) {
        server.state.records("voice_legs").lastOrNull { it.get("call_id").asInt == callId }
    }

    /**
     * The agent takes the call: it is connecting with the agent (the SDK joins its audio then),
     * and connects once the end user's audio joins (voice/calls).
     */
    fun agentAnswers(server: SupportServer, callId: Int, agentId: Int = 7, name: String = "Alex") {
        val record = call(server, callId) ?: error("no call $callId")
        synchronized(server.state) {
            record.addProperty("status", "connecting")
            record.add("agent", agent(agentId, name))
            record.getAsJsonArray("participants").add(participant(server, "agent", "connected", agent(agentId, name)))
        }
    }

    /** The agent ends the call. */
    fun agentEnds(server: SupportServer, callId: Int) {
        val record = call(server, callId) ?: error("no call $callId")
        synchronized(server.state) {
            record.addProperty("status", "finished")
            endParticipants(record)
        }
    }

    /** Offers the waiting end user other channels (calls/{id}/deflections). */
    fun offerDeflection(server: SupportServer, callId: Int, voicemail: Boolean = true, scheduledCall: Boolean = true, phone: String? = null) {
        val record = call(server, callId) ?: error("no call $callId")
        synchronized(server.state) {
            record.add("deflection", JsonObject().apply {
                addProperty("email", false)
                addProperty("phone", phone != null)
                addProperty("phone_number", phone)
                addProperty("scheduled_call", scheduledCall)
                addProperty("voicemail", voicemail)
            })
            record.addProperty("announcement_interval", 1)
        }
    }

    /**
     * An agent calls the end user (or a scheduled call comes due): the call is connecting with
     * the agent. Returns the push the server sends to the device (connect_call).
     */
    fun agentCalls(server: SupportServer, endUserId: Int, menuId: Int = 1, agentId: Int = 7, name: String = "Alex",
                   existingCallId: Int = 0): Map<String, String> {
        val state = server.state
        val record = if (existingCallId != 0) call(server, existingCallId) ?: error("no call $existingCallId")
        else newCall(server, endUserId, "IncomingCall", "connecting", state.menu(menuId) ?: error("no menu $menuId"))
        synchronized(state) {
            record.addProperty("status", "connecting")
            record.add("agent", agent(agentId, name))
            val participants = record.getAsJsonArray("participants")
            if (participants.none { it.asJsonObject.get("type").asString == "agent" })
                participants.add(participant(server, "agent", "connected", agent(agentId, name)))
            record.addProperty("voip_provider", VOIP_PROVIDER)
        }
        return mapOf(
            "ujet_noti_type" to "connect_call",
            "call_id" to record.get("id").asInt.toString(),
            "call_type" to record.text("type")!!,
            "message" to "$name is calling"
        )
    }

    /** The provider type of the voice transport (the Twilio module's, which VoiceTransport stands in for). */
    const val VOIP_PROVIDER = "voip_provider_twilio"

    private const val SLOTS = 4
    private val TERMINAL = setOf("finished", "failed", "voicemail_received", "voicemail_read")

    private fun newCall(server: SupportServer, endUserId: Int, type: String, status: String, menu: JsonObject): JsonObject {
        val state = server.state
        val user = state.endUsers[endUserId]
        return state.add("calls", JsonObject().apply {
            addProperty("id", state.nextId())
            addProperty("type", type)
            addProperty("status", status)
            addProperty("end_user_id", endUserId)
            addProperty("region", "us1")
            addProperty("created_at", serverTime(Date()))
            add("selected_menu", JsonObject().apply {
                addProperty("id", menu.get("id").asInt)
                addProperty("name", menu.get("name").asString)
            })
            add("menus", JsonArray().apply { add(get("selected_menu")) })
            add("end_user", JsonObject().apply {
                addProperty("id", endUserId)
                addProperty("identifier", user?.identifier)
                addProperty("name", user?.name)
            })
            add("participants", JsonArray().apply { add(participant(server, "end_user", "connected", null, endUserId)) })
            add("csat_settings", JsonObject().apply { addProperty("enabled", true) })
        })
    }

    private fun participant(server: SupportServer, type: String, status: String, user: JsonObject?, id: Int = server.state.nextId()) =
        JsonObject().apply {
            addProperty("id", id)
            addProperty("type", type)
            addProperty("status", status)
            user?.let { add("user", it) }
        }

    private fun agent(id: Int, name: String) = JsonObject().apply {
        addProperty("id", id)
        addProperty("name", name)
    }

    private fun endParticipants(record: JsonObject) {
        record.getAsJsonArray("participants")?.forEach { it.asJsonObject.addProperty("status", "finished") }
    }

    /** The company records the audio of an audible message ("call.connecting", "call.waiting", ...). */
    fun recordAudible(server: SupportServer, key: String, content: String) {
        server.state.add("audible_audio", JsonObject().apply {
            addProperty("key", key)
            addProperty("content", content)
        })
    }

    private fun audio(state: SupportState, key: String): JsonObject? = synchronized(state) {
        state.records("audible_audio").lastOrNull { it.get("key").asString == key }
    }

    private fun message(server: SupportServer, key: String) = JsonObject().apply {
        addProperty("text", key)
        addProperty("type", "audio")
        if (audio(server.state, key) != null) addProperty("audio_url", "${server.baseUrl}audible_messages/audio/$key")
    }

    private fun ownCalls(state: SupportState, endUserId: Int): List<JsonObject> = synchronized(state) {
        state.records("calls").filter { it.get("end_user_id").asInt == endUserId }
    }

    private fun ownCall(state: SupportState, call: SupportCall): JsonObject? =
        state.find("calls", call.intParam("callId"))?.takeIf { it.get("end_user_id").asInt == call.endUserId }

    private fun voiceLeg(state: SupportState, sid: String): JsonObject? = synchronized(state) {
        state.records("voice_legs").firstOrNull { it.get("sid").asString == sid }
    }

    private fun serverTime(date: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(date)

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.intOrNull(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt
}
