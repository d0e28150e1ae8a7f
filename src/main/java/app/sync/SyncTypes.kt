package app.sync

/** The clock of this device, against which a time-sync response is read. */
interface DeviceClock

/** What a time-sync session knows at one moment. */
interface SyncSnapshot

/** Keeps the three values of the last time-sync response; [second] is 0 while nothing is kept. */
interface SyncResponseCache {
    fun first(): Long
    fun second(): Long
    fun third(): Long
    fun setFirst(value: Long)
    fun setSecond(value: Long)
    fun setThird(value: Long)
    fun clear()
}
