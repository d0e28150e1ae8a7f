/*
 * Converts between Date and server time strings in UTC. parseTime tries a fixed list of patterns
 * in order and returns the first that parses, and getUjetServerFormat formats with the last of
 * them. All formatters are shared SimpleDateFormat instances, each set to UTC right before use.
 */
package co.lorbemex.android.commons.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object TimeUtil {

    private val ujetDateFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH)

    /**
     * Tried in this order, so a string an earlier pattern accepts is never checked against a later
     * one.
     */
    private val dateFormats = arrayOf(
        SimpleDateFormat("y-M-d H:m Z", Locale.ENGLISH),
        SimpleDateFormat("y-M-d'T'H:m:s.S'Z'", Locale.ENGLISH),
        SimpleDateFormat("y-M-d'T'H:m:s'Z'", Locale.ENGLISH),
        ujetDateFormat
    )

    private fun tryParse(dateFormat: SimpleDateFormat, timeString: String?): Date? {
        var date: Date?
        try {
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            if (timeString == null) {
                return null
            } else {
                date = dateFormat.parse(timeString)
            }
        } catch (e: Exception) {
            // A failed parse becomes null, letting parseTime move on to the next pattern.
            date = null
        }

        return date
    }

    /**
     * Get time string in UTC + 0 compatible with the server.
     * @param time Time ordered.
     */
    fun getUjetServerFormat(time: Date?): String? {
        val dateFormat = ujetDateFormat
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        if (time == null) {
            return null
        } else {
            val ret = dateFormat.format(time)
            return ret
        }
    }

    fun parseTime(timeString: String?): Date? {
        dateFormats.forEach { dateFormat ->
            val date = tryParse(dateFormat, timeString)
            if (date != null) {
                return date
            }
        }

        return null
    }
}
