/*
 * Splits a date string into a month text and a year text, each reformatted with a pattern picked
 * from the caller's date format. execute parses the date with that format, formats the parsed Date
 * with the month and year patterns, and pairs each text with monthKey or yearKey. A parse failure
 * yields an empty list instead of an exception.
 */
package util.datefields

import errors.logException
import java.text.SimpleDateFormat
import java.util.Locale
import vgs.logging.VgsLogger as Logger

internal class DateFieldMapper constructor() :
    UseCase<DateFieldMapper.Params, List<Pair<String, String>>>() {

    companion object {
        private const val MONTH_LONGEST = "MMMM"
        private const val MONTH_SHORT = "MMM"
        private const val MONTH_NORMAL = "MM"
        private const val MONTH_SIMPLEST = "M"
        private const val YEAR_NORMAL = "yyyy"
        private const val YEAR_SIMPLEST = "yy"
    }

    data class Params(val date: String, val dateFormat: String?)

    /**
     * These keys are left null unless a caller sets them, and in that case the returned pairs
     * carry null keys.
     */
    var monthKey: String? = null
    var yearKey: String? = null
    private var monthFormat: SimpleDateFormat? = null
    private var yearFormat: SimpleDateFormat? = null

    private fun createMonthFormat(dateFormat: String?): SimpleDateFormat {
        return monthFormat ?: try {
            SimpleDateFormat(
                when {
                    // Longer patterns are checked first because "MMMM" contains "MMM", which
                    // contains "MM". For example, "dd MMM yyyy" picks "MMM", while a null format
                    // or one with no M falls back to "MM".
                    dateFormat?.contains(MONTH_LONGEST) == true -> MONTH_LONGEST
                    dateFormat?.contains(MONTH_SHORT) == true -> MONTH_SHORT
                    dateFormat?.contains(MONTH_NORMAL) == true -> MONTH_NORMAL
                    dateFormat?.contains(MONTH_SIMPLEST) == true -> MONTH_SIMPLEST
                    else -> MONTH_NORMAL
                }, Locale.US
            )
        } catch (e: Exception) {
            logException(e)
            SimpleDateFormat(MONTH_NORMAL, Locale.US)
        }
    }

    private fun createYearFormat(dateFormat: String?): SimpleDateFormat {
        return yearFormat ?: try {
            SimpleDateFormat(
                when {
                    // "yyyy" is checked before "yy" because it contains "yy".
                    dateFormat?.contains(YEAR_NORMAL) == true -> YEAR_NORMAL
                    dateFormat?.contains(YEAR_SIMPLEST) == true -> YEAR_SIMPLEST
                    else -> YEAR_NORMAL
                }, Locale.US
            )
        } catch (e: Exception) {
            logException(e)
            SimpleDateFormat(YEAR_NORMAL, Locale.US)
        }
    }

    fun execute(args: Params): List<Pair<String?, String>> {
        return try {
            SimpleDateFormat(args.dateFormat, Locale.US)
                .parse(args.date)?.let {
                    // For example, date "03/27" with format "MM/yy" parses to March 2027, so the
                    // month pattern "MM" gives "03" and the year pattern "yy" gives "27".
                    listOf(
                        monthKey to createMonthFormat(
                            dateFormat = args.dateFormat
                        ).format(it),
                        yearKey to createYearFormat(
                            dateFormat = args.dateFormat
                        ).format(it)
                    )
                } ?: run {
                Logger.debug(
                    DateFieldMapper::class.java.simpleName,
                    "Can't parse date!"
                )
                emptyList()
            }
        } catch (e: Exception) {
            // A null or invalid format and an unparsable date all end here and return an empty
            // list.
            logException(e)
            emptyList()
        }
    }
}
