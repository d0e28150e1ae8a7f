/*
 * Offers shorthand logging calls at debug, info, warn and error levels, all of which end in the
 * Logger2 singleton. The convenience methods fill in an empty property map and pass their
 * destinations on by spreading the vararg array. The level methods turn the destinations into a
 * list and hand Logger2 the level, tag, message and properties. Error calls split on the
 * throwable: a non-null one becomes an exception event, and a null one becomes a plain error-level
 * event.
 */
package app.logging2

import app.logging.LogDestination
import app.logging.LogLevel2

interface LogApi {

    /**
     * A null destination gives an empty array, so the event carries no destinations, and its tag
     * and message are both empty strings.
     */
    fun logThrowable(throwable: Throwable?, destination: LogDestination? = null) = errorWithThrowable("", "", emptyMap(), throwable, *listOfNotNull(destination).toTypedArray())

    fun logInfoNoProperties(tag: String, message: String, vararg logTo: LogDestination) = info(tag, message, emptyMap(), *logTo)

    fun logInfo(tag: String, message: String, vararg logTo: LogDestination) = logInfoNoProperties(tag, message, *logTo)

    fun logWithThrowable(tag: String, message: String, throwable: Throwable?, vararg logTo: LogDestination) = errorWithThrowable(tag, message, emptyMap(), throwable, *logTo)

    fun logErrorNoProperties(tag: String, message: String, vararg logTo: LogDestination) = error(tag, message, emptyMap(), *logTo)

    fun logError(tag: String, message: String, vararg logTo: LogDestination) = logErrorNoProperties(tag, message, *logTo)

    /**
     * With a null throwable this falls back to the same error-level event that error() builds, so
     * both error paths share one output.
     */
    fun errorWithThrowable(tag: String, message: String, properties: Map<String, Any?>, throwable: Throwable?, vararg logTo: LogDestination) {
        if(throwable != null) Logger2.logThrowableEvent(tag, message, properties, throwable, logTo.toList())
        else Logger2.logEvent(LogLevel2.Error, tag, message, properties, logTo.toList())
    }

    fun error(tag: String, message: String, properties: Map<String, Any?>, vararg logTo: LogDestination) = errorWithThrowable(tag, message, properties, null, *logTo)

    fun logDebug(tag: String, message: String, vararg logTo: LogDestination) = debug(tag, message, emptyMap(), *logTo)

    fun logWarnNoProperties(tag: String, message: String, vararg logTo: LogDestination) = warn(tag, message, emptyMap(), *logTo)

    fun debug(tag: String, message: String, ctx: Map<String, Any?> = emptyMap(), vararg logTo: LogDestination) {
        Logger2.logEvent(LogLevel2.Debug, tag, message, ctx, logTo.toList())
    }

    fun info(tag: String, message: String, properties: Map<String, Any?> = emptyMap(), vararg logTo: LogDestination) {
        Logger2.logEvent(LogLevel2.Info, tag, message, properties, logTo.toList())
    }

    fun warn(tag: String, message: String, properties: Map<String, Any?>, vararg logTo: LogDestination) {
        Logger2.logEvent(LogLevel2.Warn, tag, message, properties, logTo.toList())
    }
}
