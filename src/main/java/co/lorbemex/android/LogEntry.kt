/*
 * Builds one log record as a map that starts with fixed fields, a UTC timestamp, the level and the
 * message; put() adds more fields and returns the record for chaining.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

internal class LogEntry(logLevel: String, message: String) {
    /**
     * The shared SimpleDateFormat is not thread-safe, so formatting is synchronized on it.
     */
    @SerializedName("logData") private val logData = hashMapOf<String, Any>(
        "application"      to "android",
        "sdk_version"       to "2.1.0",
        "orig_timestamp"    to synchronized(DATE_FORMAT) { DATE_FORMAT.format(Date()) },
        "loglevel"          to logLevel,
        "message"           to message
    )

    /**
     * Null values are dropped, so every key in the map has a non-null value.
     */
    fun put(key: String, value: Any?) : LogEntry {
        if (value != null)
            logData[key] = value
        return this
    }

    /**
     * Returns the live map itself, so changes to it change this entry.
     */
    fun getLogData(): HashMap<String, Any> {
        return this.logData
    }

    companion object {
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }
}
