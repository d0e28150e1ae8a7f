/*
 * Declares a sync session that yields snapshots of its state and can be reset or shut down.
 */
package app.net

import app.sync.SyncSnapshot

interface SyncSession {
    fun snapshot(): SyncSnapshot
    fun reset()
    fun shutdown()
}
