/*
 * Parses a JSON object string into a map of its top-level keys and string values; malformed JSON
 * throws.
 */
package app.update

import org.json.JSONObject

fun String.toMap(): Map<String, String> {
    val json = JSONObject(this)
    val keys = json.keys()

    val map = mutableMapOf<String, String>()
    while (keys.hasNext()) {
        val key = keys.next()
        map[key] = json.getString(key)
    }
    return map
}
