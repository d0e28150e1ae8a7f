package co.lorbemex.android.commons.extensions

import java.util.Timer
import java.util.TimerTask

/**
 * Create Timer to run task with callback when timer timeout.
 * @param period Milliseconds to pass between tick of timer.
 * @param timeout Milliseconds to wait before end of timer.
 * @param action Called every period.
 * @param onTimeout Called when timeout.
 */
internal fun Any.fixedRateTimer(
    period: Long,
    timeout: Long,
    action: (TimerTask) -> Unit,
    onTimeout: () -> Unit
): Timer {
    // Integer division: period 300 and timeout 1000 give 3 action calls, then onTimeout on the
    // fourth tick. Period 0 throws ArithmeticException.
    val maxLoops = timeout / period
    var loopCount: Long = 0
    // Non-daemon thread. cancel() below stops only this task, so the caller still owns the
    // returned Timer.
    val timer = Timer(false)
    timer.scheduleAtFixedRate(object : TimerTask() {
        override fun run() {
            // The first tick runs at once because the delay is 0.
            if (loopCount++ >= maxLoops) {
                onTimeout()
                cancel()
            } else {
                action(this)
            }
        }
    }, 0, period)

    return timer
}

internal fun <T> Any.getValueOrDefault(
    condition: Boolean,
    value: T,
    default: T
) = if (condition) value else default

/**
 * Execute callback if all objects are not null, otherwise return null.
 */
internal fun <A, B, R> Any.let(
    a: A?,
    b: B?,
    block: (A, B) -> R
): R? {
    return if (a != null && b != null) {
        block(a, b)
    } else {
        null
    }
}
