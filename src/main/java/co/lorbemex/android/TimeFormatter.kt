/*
 * Formats durations and clock times, and counts calendar days for display. formatDuration picks
 * hour or minute strings in singular or plural form. startOfDay truncates a date to midnight in a
 * zone, and daysBetween uses it to count whole days forward.
 */
package co.lorbemex.android

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max

object TimeFormatter {

    fun formatDuration(context: Context, seconds: Int): String {
        val minutes = seconds / 60
        // An hour or more is shown in whole hours, truncated: 7,199 seconds is 119 minutes, which
        // gives 1 hour.
        return if (minutes >= 60) {
            val hours = minutes / 60
            if (hours <= 1) {
                String.format(
                    Locale.US,
                    "%d %s",
                    hours,
                    context.getString(R.string.ujet_time_hour)
                )
            } else {
                String.format(
                    Locale.US,
                    "%d %s",
                    hours,
                    context.getString(R.string.ujet_time_hours)
                )
            }
        } else {
            // Anything under two minutes, including 0 or negative seconds, shows as 1 minute; for
            // example, -30 / 60 is 0, which becomes 1.
            val min = max(1, minutes)
            if (min <= 1) {
                String.format(
                    Locale.US,
                    "%d %s",
                    min,
                    context.getString(R.string.ujet_time_minute)
                )
            } else {
                String.format(
                    Locale.US,
                    "%d %s",
                    min,
                    context.getString(R.string.ujet_time_minutes)
                )
            }
        }
    }

    fun startOfDay(date: Date?, zone: TimeZone?): Calendar {
        val calendar = Calendar.getInstance(zone)
        calendar.time = date
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar
    }

    fun daysBetween(now: Date, date: Date?): Int {
        if (date == null) return 0
        var days = 0
        val timeZone = Calendar.getInstance().timeZone
        val fromCal = startOfDay(now, timeZone)
        val toCal = startOfDay(date, timeZone)
        // Steps one day at a time from today's midnight to the target's midnight. A date earlier
        // today or in the past returns 0, and tomorrow returns 1.
        while (fromCal.before(toCal)) {
            days++
            fromCal.add(Calendar.DAY_OF_MONTH, 1)
        }
        return days
    }

    fun formatTime(date: Date?): String {
        val timeZone = Calendar.getInstance().timeZone
        // Locale.ENGLISH keeps the AM/PM marker in English, as in "3:05 PM", shown in the device's
        // default zone.
        val dateFormat = SimpleDateFormat("h:mm a", Locale.ENGLISH)
        dateFormat.timeZone = timeZone
        return dateFormat.format(date)
    }
}
