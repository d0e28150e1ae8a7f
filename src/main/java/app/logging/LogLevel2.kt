/*
 * Log severities for Logcat output.
 */
package app.logging

import android.util.Log

enum class LogLevel2 {
    Assert,
    Verbose,
    Debug,
    Info,
    Warn,
    Error;

    /**
     * Maps each level to its android.util.Log priority constant for Log.println.
     */
    fun priority(): Int = when (this) {
        Assert -> Log.ASSERT
        Verbose -> Log.VERBOSE
        Debug -> Log.DEBUG
        Info -> Log.INFO
        Warn -> Log.WARN
        Error -> Log.ERROR
    }
}
