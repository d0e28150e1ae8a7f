/*
 * The support server stand-in's agent-request endpoints (see SupportServer): an agent asks the end
 * user in a chat or call for photos, a screenshot, a video, a text answer or a verification (the
 * "smart actions"). The device acknowledges a request, reports its status, answers a text or a
 * verification, and reports what the end user did before the session (pre-session actions). Media
 * goes through the core upload routes. [agentRequests] acts as the agent side and the push sender
 * in tests.
 */
package co.lorbemex.server

import com.google.gson.JsonObject

object RequestEndpoints : SupportArea {

    override fun install(server: SupportServer) {
        val state = server.state

        server.route("PUT", "{commType}/{commId}/smart_actions/{smartActionId}/notified") { call ->
            val action = ownAction(state, call) ?: return@route SupportReply.notFound()
            synchronized(state) { action.addProperty("notified", true) }
            SupportReply.json(action)
        }

        server.route("PUT", "{commType}/{commId}/smart_actions/{smartActionId}") { call ->
            val action = ownAction(state, call) ?: return@route SupportReply.notFound()
            val status = call.json.text("status") ?: return@route SupportReply.error(422, "status is missing")
            synchronized(state) { action.addProperty("status", status) }
            SupportReply.json(action)
        }

        server.route("POST", "{commType}/{commId}/text") { call ->
            answer(state, call, "texts") { text("text").isNullOrEmpty() }
        }

        server.route("POST", "{commType}/{commId}/verification") { call ->
            answer(state, call, "verifications") { get("verified")?.asBoolean != true }
        }

        server.route("POST", "{commType}/{commId}/pre_session_smart_action") { call ->
            ownCommunication(state, call) ?: return@route SupportReply.notFound()
            SupportReply.json(state.add("pre_session_smart_actions", call.json.deepCopy().apply {
                addProperty("comm_type", call.param("commType"))
                addProperty("comm_id", call.intParam("commId"))
            }))
        }
    }

    /**
     * The agent asks for [type] (request_photos, request_screenshots, request_videos, request_text,
     * request_verification) in the chat or call [commId]. Returns the push the server sends.
     */
    fun agentRequests(server: SupportServer, commType: String, commId: Int, type: String,
                      message: String = "The agent sent a request"): Map<String, String> {
        val action = server.state.add("smart_actions", JsonObject().apply {
            addProperty("id", server.state.nextId())
            addProperty("comm_type", commType)
            addProperty("comm_id", commId)
            addProperty("type", type)
            addProperty("status", "requested")
            addProperty("notified", false)
        })
        return mapOf(
            "ujet_noti_type" to type,
            "comm_id" to commId.toString(),
            "smart_action_id" to action.get("id").asInt.toString(),
            "comm_class" to if (commType == "chats") "Chat" else "IncomingCall",
            "message" to message
        )
    }

    fun action(server: SupportServer, id: Int): JsonObject? = server.state.find("smart_actions", id)

    /** The answers of one kind ("texts", "verifications", "pre_session_smart_actions"), oldest first. */
    fun answers(server: SupportServer, kind: String): List<JsonObject> =
        synchronized(server.state) { server.state.records(kind).toList() }

    private fun answer(state: SupportState, call: SupportCall, kind: String, invalid: JsonObject.() -> Boolean): SupportReply {
        ownCommunication(state, call) ?: return SupportReply.notFound()
        if (call.json.invalid()) return SupportReply.error(422, "invalid $kind answer")
        val smartActionId = call.json.intOrNull("smart_action_id")
        val action = smartActionId?.let { state.find("smart_actions", it) }
        if (smartActionId != null && action == null) return SupportReply.notFound()
        synchronized(state) { action?.addProperty("status", "finished") }
        return SupportReply.json(state.add(kind, call.json.deepCopy().apply {
            addProperty("comm_type", call.param("commType"))
            addProperty("comm_id", call.intParam("commId"))
        }))
    }

    /** The chat or call, when it belongs to the caller. */
    private fun ownCommunication(state: SupportState, call: SupportCall): JsonObject? {
        val record = state.find(call.param("commType"), call.intParam("commId")) ?: return null
        val owner = record.get("end_user_id")?.asInt ?: record.getAsJsonObject("end_user")?.get("id")?.asInt
        return record.takeIf { owner == call.endUserId }
    }

    private fun ownAction(state: SupportState, call: SupportCall): JsonObject? {
        ownCommunication(state, call) ?: return null
        return state.find("smart_actions", call.intParam("smartActionId"))?.takeIf {
            it.get("comm_type").asString == call.param("commType") && it.get("comm_id").asInt == call.intParam("commId")
        }
    }

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.intOrNull(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt
}
