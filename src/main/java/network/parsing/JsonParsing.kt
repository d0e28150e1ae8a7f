package network.parsing

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses a JSON object into maps and lists; null when the text is not a JSON object.
 */
fun String.parseMap(): Map<String, Any>? =
    runCatching { JSONObject(this) }.getOrNull()?.let { toKotlin(it) as Map<String, Any> }

private fun toKotlin(value: Any?): Any? = when (value) {
    is JSONObject -> value.keys().asSequence().associateWith { toKotlin(value.get(it)) }.toMutableMap()
    is JSONArray -> (0 until value.length()).map { toKotlin(value.get(it)) }.toMutableList()
    JSONObject.NULL -> null
    else -> value
}
