/*
 * The support server stand-in's email and CSAT endpoints (see SupportServer): the email channel's
 * multipart form (POST emails: end_user_email, email_body, menu_id, lang, optional end_user_name and
 * files under email_attachments[]) and the rating of a chat or call (PUT {commType}/{commId}/rating).
 * Sent emails are kept as "emails" records, ratings on the rated chat or call and as "ratings".
 */
package co.lorbemex.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object EmailEndpoints : SupportArea {
    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    private val REQUIRED = listOf("end_user_email", "email_body", "menu_id", "lang")

    override fun install(server: SupportServer) {
        val state = server.state

        server.route("POST", "emails") { call ->
            val boundary = call.headers["content-type"]?.substringAfter("boundary=", "")
            if (boundary.isNullOrEmpty()) return@route SupportReply.error(415, "multipart/form-data expected")
            val fields = HashMap<String, String>()
            val files = JsonArray()
            for (part in parts(call.body, boundary)) {
                if (part.fileName != null) {
                    if (part.name == "email_attachments[]") files.add(part.fileName)
                } else {
                    fields[part.name] = part.value
                }
            }
            val missing = REQUIRED.filter { fields[it].isNullOrBlank() }
            if (missing.isNotEmpty()) return@route SupportReply.error(422, "Missing ${missing.joinToString()}")
            if (!EMAIL.matches(fields.getValue("end_user_email"))) return@route SupportReply.error(422, "Invalid email")
            val email = state.add("emails", JsonObject().apply {
                addProperty("id", state.nextId())
                addProperty("end_user_id", call.endUserId)
                fields.forEach { (k, v) -> addProperty(k, v) }
                add("attachments", files)
            })
            SupportReply.json(JsonObject().apply {
                addProperty("id", email.get("id").asInt)
                addProperty("type", "email")
                addProperty("status", "delivered")
                addProperty("attachment_count", files.size().toString())
            })
        }

        server.route("PUT", "{commType}/{commId}/rating") { call ->
            val comm = state.find(call.param("commType"), call.intParam("commId"))
                ?: return@route SupportReply.notFound()
            val rating = call.json.get("rating")?.takeIf { it.isJsonPrimitive }?.asInt
            if (rating == null || rating !in 1..5) return@route SupportReply.error(422, "Rating must be 1 to 5")
            val feedback = call.json.get("feedback")?.takeIf { it.isJsonPrimitive }?.asString
            synchronized(state) {
                comm.addProperty("rating", rating)
                comm.addProperty("feedback", feedback)
            }
            state.add("ratings", JsonObject().apply {
                addProperty("comm_type", call.param("commType"))
                addProperty("comm_id", call.intParam("commId"))
                addProperty("rating", rating)
                addProperty("feedback", feedback)
            })
            SupportReply.json(JsonObject().apply { addProperty("rating", rating) })
        }
    }

    private class Part(val name: String, val fileName: String?, val value: String)

    /** The parts of a multipart/form-data body (text parts as UTF-8 text; file contents unused). */
    private fun parts(body: String, boundary: String): List<Part> =
        body.split("--$boundary").mapNotNull { raw ->
            val head = raw.substringBefore("\r\n\r\n", "")
            if (head.isEmpty()) return@mapNotNull null
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) }
                ?: return@mapNotNull null
            val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            Part(name, fileName, raw.substringAfter("\r\n\r\n").removeSuffix("\r\n"))
        }
}
