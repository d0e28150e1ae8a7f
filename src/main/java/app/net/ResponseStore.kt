/*
 * Contract for saving, clearing and reading back a sync response, with get returning null when
 * none is held.
 */
package app.net

interface ResponseStore {

    fun store(response: SyncClient.Response)

    fun clear()

    fun get(): SyncClient.Response?
}
