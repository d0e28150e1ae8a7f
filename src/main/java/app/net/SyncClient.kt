package app.net

import app.sync.DeviceClock

/** A time-sync client over UDP. */
interface SyncClient {
    /** A time-sync response: its three values, read against [deviceClock]. */
    class Response(private val first: Long, private val second: Long, private val third: Long, val deviceClock: DeviceClock) {
        fun first(): Long = first
        fun second(): Long = second
        fun third(): Long = third
    }
}
