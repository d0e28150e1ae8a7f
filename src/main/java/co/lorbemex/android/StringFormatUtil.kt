/*
 * Formats the pattern with exactly size arguments, truncating args or padding with nulls.
 */
package co.lorbemex.android

object StringFormatUtil {

    @JvmStatic
    fun format(args: Array<out Any?>, size: Int, pattern: String, checkMessage: String): String {
        return String.format(pattern, *args.copyOf(size))
    }

}
