/*
 * Keeps the latest sync response as three fields in a SyncResponseCache, locking on this instance
 * so readers through this store never see fields from two responses mixed. A read rebuilds the
 * response with the device clock attached.
 */
package app.net

import app.sync.DeviceClock
import app.sync.SyncResponseCache

class DeviceSyncStore(
    private val syncResponseCache: SyncResponseCache,
    private val deviceClock: DeviceClock
) : ResponseStore {

    override fun store(response: SyncClient.Response) {
        synchronized(this) {
            syncResponseCache.setFirst(response.first())
            syncResponseCache.setSecond(response.second())
            syncResponseCache.setThird(response.third())
        }
    }

    override fun clear() {
        synchronized(this) {
            syncResponseCache.clear()
        }
    }

    override fun get(): SyncClient.Response? {
        synchronized(this) {
            val first = syncResponseCache.first()
            val second = syncResponseCache.second()
            val third = syncResponseCache.third()

            // A second value of 0 means nothing has been cached.
            return when (second) {
                // Because 0 marks the cache as empty, a response stored with a second value of 0
                // also reads back as null.
                0L -> null
                else -> SyncClient.Response(first, second, third, deviceClock)
            }
        }
    }
}
