/*
 * The support server stand-in's core endpoints (see SupportServer): authentication, company
 * settings, menus and their wait times, custom data, ratings, client events, media upload
 * targets and uploads, and the remote-log proxy.
 */
package co.lorbemex.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object CoreEndpoints : SupportArea {
    override fun install(server: SupportServer) {
        val state = server.state

        // The SDK sends the JWT the host app signed; the server trusts its payload (identifier,
        // name, email, phone) and answers with its own token for the end user's device.
        server.route("POST", "auth/token", open = true) { call ->
            val endUser = call.json.getAsJsonObject("end_user") ?: JsonObject()
            val companyId = endUser.get("company_id")?.takeUnless { it.isJsonNull }?.asString
            if (companyId != state.companyKey) return@route SupportReply.error(401, "Unknown company", "company not found")
            val jwt = endUser.get("token")?.takeUnless { it.isJsonNull }?.asString
            val payload = SupportState.decodePayload(jwt)
                ?: return@route SupportReply.error(401, "Unauthorized", "token is invalid")
            fun text(key: String) = payload.get(key)?.takeUnless { it.isJsonNull }?.asString
            val user = state.endUserFor(text("identifier"), text("name"), text("email"), text("phone"))
            val device = endUser.getAsJsonObject("device") ?: JsonObject()
            val modules = device.getAsJsonArray("modules")?.map { it.asString } ?: emptyList()
            val registered = state.deviceFor(
                user.id,
                device.get("device_uuid")?.takeUnless { it.isJsonNull }?.asString,
                device.get("device_token")?.takeUnless { it.isJsonNull }?.asString,
                modules
            )
            val logToken = state.issueToken(user.id, registered.id)
            synchronized(state) { state.logProxyTokens.add(logToken) }
            SupportReply.json(JsonObject().apply {
                addProperty("auth_token", state.issueToken(user.id, registered.id))
                addProperty("log_proxy_url", "http://127.0.0.1:${server.port}/logproxy")
                addProperty("log_proxy_auth_token", logToken)
            })
        }

        server.route("GET", "company") { SupportReply.json(state.company) }

        server.route("GET", "menus") { call ->
            // the SDK sends the text "null" when it has no direct access key (HttpRequest)
            val key = call.query["direct_access_key"]
            val menus = if (key.isNullOrEmpty() || key == "null") state.menus
            else JsonArray().apply { state.menu(key)?.let { add(it) } }
            SupportReply.json(menus)
        }

        // The wait on a menu's chat and calls: an agent takes each chat or call queued on it in turn.
        server.route("GET", "menus/{menuId}/wait_times") { call ->
            val menuId = call.intParam("menuId")
            fun queued(kind: String, menu: (JsonObject) -> JsonObject?) = synchronized(state) {
                state.records(kind).count { it.get("status").asString == "queued" && menu(it)?.get("id")?.asInt == menuId }
            }
            SupportReply.json(JsonObject().apply {
                addProperty("menu_id", menuId)
                addProperty("chat", queued("chats") { it.getAsJsonArray("menus")?.firstOrNull()?.asJsonObject } * state.secondsPerContact)
                addProperty("voice_call", queued("calls") { it.getAsJsonObject("selected_menu") } * state.secondsPerContact)
            })
        }

        server.route("POST", "{commType}/{commId}/custom_data") { call ->
            val record = state.add("custom_data", JsonObject().apply {
                addProperty("id", state.nextId())
                addProperty("comm_type", call.param("commType"))
                addProperty("comm_id", call.intParam("commId"))
                addProperty("end_user_id", call.endUserId)
                add("data", call.json)
            })
            SupportReply.json(record)
        }

        server.route("PUT", "{commType}/{commId}/rating") { call ->
            val record = state.add("ratings", call.json.deepCopy().apply {
                addProperty("id", state.nextId())
                addProperty("comm_type", call.param("commType"))
                addProperty("comm_id", call.intParam("commId"))
            })
            SupportReply.json(record)
        }

        server.route("POST", "client_events") { call ->
            SupportReply.json(state.add("client_events", call.json.deepCopy().apply {
                addProperty("id", state.nextId())
                addProperty("end_user_id", call.endUserId)
            }))
        }

        // An upload target names where the media goes; the upload itself carries no bearer token.
        server.route("POST", "{commType}/{commId}/{mediaType}/upload") { call ->
            val id = state.nextId()
            val key = "${call.param("commType")}/${call.param("commId")}/${call.param("mediaType")}/$id"
            state.add("upload_targets", JsonObject().apply {
                addProperty("id", id)
                addProperty("key", key)
            })
            SupportReply.json(JsonObject().apply {
                addProperty("url", "http://127.0.0.1:${server.port}/uploads/$id")
                add("fields", JsonObject().apply { addProperty("key", key) })
            })
        }

        server.route("POST", "uploads/{id}", open = true) { call ->
            val target = state.find("upload_targets", call.intParam("id")) ?: return@route SupportReply.notFound()
            state.add("uploads", JsonObject().apply {
                addProperty("id", state.nextId())
                addProperty("key", target.get("key").asString)
                addProperty("bytes", call.body.length)
            })
            SupportReply(201, "")
        }

        // The remote-log proxy: a JSON array of log entries under its own bearer token.
        server.route("POST", "logproxy/log", open = true) { call ->
            val token = call.headers["authorization"]?.removePrefix("Bearer ")
            if (token == null || synchronized(state) { token !in state.logProxyTokens }) {
                return@route SupportReply.error(401, "Unauthorized")
            }
            val entries = JsonParser.parseString(call.body).asJsonArray
            entries.forEach { state.add("logs", it.asJsonObject) }
            SupportReply.json(JsonObject().apply { addProperty("received", entries.size()) })
        }
    }
}
