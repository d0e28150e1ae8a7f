package co.lorbemex.android

/**
 * The remote logger's entries not yet sent. Guarded by its own monitor.
 */
internal class LogBuffer {
    var entries: MutableList<LogEntry> = ArrayList()
}
