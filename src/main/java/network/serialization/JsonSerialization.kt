package network.serialization

import org.json.JSONObject

/**
 * The map as a JSON object; nested maps and lists become objects and arrays.
 */
fun Map<*, *>.toJson(): JSONObject = JSONObject(this)
