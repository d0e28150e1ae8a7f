/*
 * Implements the module manager's Logger interface by forwarding each level straight to the
 * matching Logger2 method. The message, format arguments and any exception are passed through
 * unchanged, so code that uses the interface logs through Logger2.
 */
package co.lorbemex.android

import co.lorbemex.android.modulemanager.entrypoints.log.Logger

object UjetLogger : Logger {

    override fun d(message: String, vararg args: Any?) =
            Logger2.logDebug(message, *args)

    override fun e(exception: Exception, message: String?, vararg args: Any?) =
            Logger2.logError(exception, message, *args)

    override fun i(message: String, vararg args: Any?) =
            Logger2.logInfo(message, *args)

    override fun v(message: String, vararg args: Any?) =
            Logger2.logVerbose(message, *args)

    /**
     * The exception overloads pass a nullable message through as it is.
     */
    override fun w(exception: Exception, message: String?, vararg args: Any?) =
            Logger2.logWarning(exception, message, *args)

    override fun e(message: String, vararg args: Any?) =
            Logger2.logError(message, *args)

    override fun w(message: String, vararg args: Any?) =
            Logger2.logWarning(message, *args)
}
