/*
 * The support server stand-in's survey endpoints (see SupportServer): the post-session survey of a
 * chat or call and the end user's answers. The company's survey is the last one given to [offer]
 * (none until then: GET answers 404); answers are checked against its questions and kept as
 * "survey_answers" records.
 */
package co.lorbemex.server

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object SurveyEndpoints : SupportArea {

    override fun install(server: SupportServer) {
        val state = server.state

        server.route("GET", "{commType}/{commId}/survey") { call ->
            ownCommunication(state, call) ?: return@route SupportReply.notFound()
            survey(state)?.let { SupportReply.json(it) } ?: SupportReply.error(404, "No survey")
        }

        server.route("PUT", "{commType}/{commId}/survey") { call ->
            ownCommunication(state, call) ?: return@route SupportReply.notFound()
            val survey = survey(state) ?: return@route SupportReply.error(404, "No survey")
            val answers = call.json.getAsJsonObject("answers")
            if (answers == null || answers.size() == 0) return@route SupportReply.error(422, "No answers")
            val questions = survey.getAsJsonArray("questions").map { it.asJsonObject }
            for ((questionId, answer) in answers.entrySet()) {
                val question = questions.firstOrNull { it.get("id").asString == questionId }
                    ?: return@route SupportReply.error(422, "Unknown question $questionId")
                if (!isValid(question, answer.asString)) {
                    return@route SupportReply.error(422, "Invalid answer to question $questionId")
                }
            }
            questions.firstOrNull { it.get("type").asString == "csat" && !answers.has(it.get("id").asString) }
                ?.let { return@route SupportReply.error(422, "The rating question is required") }
            state.add("survey_answers", JsonObject().apply {
                addProperty("id", state.nextId())
                addProperty("survey_id", survey.get("id").asInt)
                addProperty("comm_type", call.param("commType"))
                addProperty("comm_id", call.intParam("commId"))
                add("answers", answers)
            })
            SupportReply.json(JsonPrimitive("Survey answers saved"))
        }
    }

    /** Makes [survey] ({id, lang, questions, sign_off_display_text}) the company's survey. */
    fun offer(server: SupportServer, survey: JsonObject) {
        server.state.add("surveys", survey)
    }

    private fun survey(state: SupportState): JsonObject? = synchronized(state) { state.records("surveys").lastOrNull() }

    /** Stars and the rating take 1 to 5; enumeration and scale answers one of the valid keys. */
    private fun isValid(question: JsonObject, answer: String): Boolean = when (question.get("type").asString) {
        "star", "csat" -> answer.toIntOrNull() in 1..5
        "enumeration", "scale" -> question.getAsJsonArray("valid_answers")
            .any { it.asJsonObject.get("key").asString == answer }
        else -> answer.isNotEmpty()
    }

    private fun ownCommunication(state: SupportState, call: SupportCall): JsonObject? {
        val record = state.find(call.param("commType"), call.param("commId").toIntOrNull() ?: return null) ?: return null
        val owner = record.get("end_user_id")?.asInt ?: record.getAsJsonObject("end_user")?.get("id")?.asInt
        return record.takeIf { owner == call.endUserId }
    }
}
