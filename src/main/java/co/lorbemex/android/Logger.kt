/*
 * Gives the SDK's log calls many names, as members of one object and again as top-level functions,
 * each passing the message, its format parameters and any throwable unchanged to a Logger3 method.
 * The spread operator hands params on as separate arguments; without it Logger3 would receive one
 * nested array as a single parameter.
 */
package co.lorbemex.android

/**
 * The SDK's log, under the name most of its files use. Every call goes to [Logger3], which prints
 * by log level and hands each entry to the remote logger.
 */
object Logger {
    @JvmStatic
    fun logAssert(message: String?, vararg params: Any?) = Logger3.logAssert(message, *params)

    @JvmStatic
    fun logVerbose(message: String?, vararg params: Any?) = Logger3.logVerbose(message, *params)

    @JvmStatic
    fun logDebug(message: String?, vararg params: Any?) = Logger3.logDebug(message, *params)

    /**
     * The throwable comes first: written after the message, it would select the overload without
     * one and end up among params.
     */
    @JvmStatic
    fun logDebug(t: Throwable?, message: String?, vararg params: Any?) = Logger3.logDebug(t, message, *params)

    @JvmStatic
    fun logInfo(message: String?, vararg params: Any?) = Logger3.logInfo(message, *params)

    @JvmStatic
    fun logWarning(message: String?, vararg params: Any?) = Logger3.logWarning(message, *params)

    @JvmStatic
    fun logWarning(t: Throwable?, message: String?, vararg params: Any?) =
        Logger3.logWarning(t, message, *params)

    @JvmStatic
    fun logError(message: String?, vararg params: Any?) = Logger3.logError(message, *params)

    @JvmStatic
    fun logError(t: Throwable?, message: String?, vararg params: Any?) =
        Logger3.logError(t, message, *params)

    /**
     * Short aliases from here on; d, debug and log all reach logDebug.
     */
    @JvmStatic
    fun d(message: String?, vararg params: Any?) = Logger3.logDebug(message, *params)

    @JvmStatic
    fun debug(message: String?, vararg params: Any?) = Logger3.logDebug(message, *params)

    @JvmStatic
    fun log(message: String?, vararg params: Any?) = Logger3.logDebug(message, *params)

    @JvmStatic
    fun i(message: String?, vararg params: Any?) = Logger3.logInfo(message, *params)

    @JvmStatic
    fun info(message: String?, vararg params: Any?) = Logger3.logInfo(message, *params)

    @JvmStatic
    fun w(message: String?, vararg params: Any?) = Logger3.logWarning(message, *params)

    /**
     * e has no throwable overload, so an exception passed here only becomes a format parameter.
     */
    @JvmStatic
    fun e(message: String?, vararg params: Any?) = Logger3.logError(message, *params)
}

/**
 * Top-level forms are called from Kotlin without the Logger prefix; Java sees them as static
 * methods of LoggerKt.
 */
fun logAssert(message: String?, vararg params: Any?) = Logger3.logAssert(message, *params)

fun logVerbose(message: String?, vararg params: Any?) = Logger3.logVerbose(message, *params)

fun logDebug(message: String?, vararg params: Any?) = Logger3.logDebug(message, *params)

fun logInfo(message: String?, vararg params: Any?) = Logger3.logInfo(message, *params)

fun logi(message: String?, vararg params: Any?) = Logger3.logInfo(message, *params)

fun logWarning(message: String?, vararg params: Any?) = Logger3.logWarning(message, *params)

fun logWarning(t: Throwable?, message: String?, vararg params: Any?) = Logger3.logWarning(t, message, *params)

fun logw(message: String?, vararg params: Any?) = Logger3.logWarning(message, *params)

fun logw(t: Throwable?, message: String?, vararg params: Any?) = Logger3.logWarning(t, message, *params)

fun logError(message: String?, vararg params: Any?) = Logger3.logError(message, *params)

fun logError(t: Throwable?, message: String?, vararg params: Any?) = Logger3.logError(t, message, *params)
