/*
 * String extensions that add query parameters as key and value pairs to a set, after turning
 * booleans, numbers and arrays into strings.
 */
package app.ads

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

fun MutableSet<Pair<String, String>>.putBooleanParam(key: String, value: Boolean) {
    putStringParam(key, value.toString())
}

fun MutableSet<Pair<String, String>>.putIntParam(key: String, value: Int?) = putStringParam(key, value?.toString())

fun MutableSet<Pair<String, String>>.putLongParam(key: String, value: Long?) = putStringParam(key, value?.toString())

/**
 * Null, empty and whitespace-only values are skipped, so putIntParam and putLongParam drop nulls.
 * Since the target is a set, an identical key and value is stored once, while the same key with a
 * different value is kept twice.
 */
fun MutableSet<Pair<String, String>>.putStringParam(key: String, value: String?) {
    if (value.isNullOrBlank()) return
    add(Pair(key, value))
}

/**
 * Only null is skipped here, so an empty array is still added. With default Json settings,
 * intArrayOf(1, 2) is stored as the value [1,2].
 */
fun MutableSet<Pair<String, String>>.putIntArrayParam(key: String, value: IntArray?, json: Json) {
    if (value != null) {
        val encoded = json.encodeToString(json.serializersModule.serializer<IntArray>(), value)
        add(Pair(key, encoded))
    }
}

fun MutableSet<Pair<String, String>>.putLongArrayParam(key: String, value: LongArray?, json: Json) {
    if (value != null) {
        add(Pair(key, json.encodeToString(json.serializersModule.serializer<LongArray>(), value)))
    }
}

fun MutableSet<Pair<String, String>>.putStringArrayParam(key: String, value: Array<String>?, json: Json) {
    if (value != null) {
        val encoded = json.encodeToString(json.serializersModule.serializer<Array<String>>(), value)
        add(Pair(key, encoded))
    }
}
