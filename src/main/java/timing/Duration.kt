/*
 * Pairs an amount with its time unit and converts it to milliseconds.
 */
package timing

import java.util.concurrent.TimeUnit

class Duration(val period: Long, val timeUnit: TimeUnit) {

    fun getMillis(): Long {
        return timeUnit.toMillis(period)
    }
}
