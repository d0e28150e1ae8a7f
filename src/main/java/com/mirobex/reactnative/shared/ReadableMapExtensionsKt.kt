/*
 * Typed readers for bridge maps that either fall back to a default or null, or throw a
 * caller-chosen exception.
 */
package com.mirobex.reactnative.shared

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

/**
 * Returns the default only when the key is absent.
 */
fun ReadableMap.getBooleanOrDefault(key: String, default: Boolean): Boolean {
    return if (hasKey(key)) getBoolean(key) else default
}

fun ReadableMap.getBooleanOrNull(key: String): Boolean? {
    return if (hasKey(key)) getBoolean(key) else null
}

fun ReadableMap.getArrayOrThrow(
    key: String,
    func: () -> Exception = { BadInputDataException.createMissingKeyException(key, "E_BAD_INPUT")
    }
): ReadableArray {
    // The exception factory runs only on failure, so the default builds nothing when the key
    // resolves.
    return getArray(key) ?: throw func()
}

// get a Double or throw
fun ReadableMap.getDoubleOrThrow(
    key: String,
    func: () -> Exception = { BadInputDataException.createMissingKeyException(key, "E_BAD_INPUT")
    }
): Double {
    // Presence is checked with hasKey because a Double cannot signal absence by returning null.
    return if (hasKey(key)) getDouble(key) else throw func()
}

fun ReadableMap.getMapOrThrow(
    key: String,
    func: () -> Exception = { BadInputDataException.createMissingKeyException(key, "E_BAD_INPUT")
    }
): ReadableMap {
    return getMap(key) ?: throw func()
}

fun ReadableMap.getStringOrThrow(
    key: String,
    func: () -> Exception = { BadInputDataException.createMissingKeyException(key, "E_BAD_INPUT")
    }
): String {
    // A key that is missing and a key holding null both end in the throw.
    return getString(key) ?: throw func()
}
