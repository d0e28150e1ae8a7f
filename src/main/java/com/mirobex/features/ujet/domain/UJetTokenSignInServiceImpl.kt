/*
 * Builds an OkHttp POST call that has not yet been executed, with a JSON body converted from a
 * nested payload map. Private extension functions walk maps and lists recursively into JSON
 * elements, and every other value becomes a JSON string primitive through toString. The caller
 * executes or enqueues the returned Call.
 */
package com.mirobex.features.ujet.domain

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class UJetTokenSignInServiceImpl : UJetTokenSignInService {
    /**
     * The client is created on the first getAuthToken call, and that one instance is reused for
     * every later call.
     */
    private val okHttpClient by lazy {
        OkHttpClient().newBuilder().build()
    }

    /**
     * For example, mapOf("a" to 1, "b" to null) is sent as {"a":"1"}. The null entry is dropped,
     * and the number is written as a quoted string.
     */
    override fun getAuthToken(url: String, payload: Map<String, Any?>): Call {
        val request =
            Request
                .Builder()
                .url(url)
                .post(Json.encodeToString(payload.toJsonElement()).toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()

        // The call is only created here, so no network traffic happens until the caller executes
        // or enqueues it.
        return okHttpClient.newCall(request)
    }
}

// Entries with non-string keys or null values are skipped.
private fun Map<*, *>.toJsonElement(): JsonElement =
    JsonObject(
        entries
            .mapNotNull { (key, value) ->
                if (key !is String || value == null) return@mapNotNull null
                // Nested maps and lists recurse, and everything else is stringified, so true
                // becomes "true" rather than a JSON boolean.
                when (value) {
                    is Map<*, *> -> key to value.toJsonElement()
                    is List<*> -> key to value.toJsonElement()
                    else -> key to JsonPrimitive(value.toString())
                }
            }.toMap(),
    )

private fun List<*>.toJsonElement(): JsonElement =
    JsonArray(
        mapNotNull { value ->
            when (value) {
                // Null list elements are dropped, so listOf(1, null, 2) becomes ["1","2"] and
                // later elements move to earlier indexes.
                null -> null
                is Map<*, *> -> value.toJsonElement()
                is List<*> -> value.toJsonElement()
                else -> JsonPrimitive(value.toString())
            }
        },
    )
