package co.lorbemex.android

import android.os.Bundle

/**
 * Reads push payload values, which arrive as strings, from a Bundle.
 */
object BundleUtils {
    /**
     * The int under [key], whether stored as a number or as its text; 0 when absent or not a number.
     */
    @JvmStatic
    fun getInt(extras: Bundle?, key: String): Int {
        return when (val value = extras?.get(key)) {
            is Number -> value.toInt()
            is String -> value.trim().toIntOrNull() ?: 0
            else -> 0
        }
    }
}
