/*
 * Holds headers and extras in HashMaps. addHeaders merges into the map, overwriting matching keys,
 * and does nothing on null.
 */
package app.network

internal class HeaderStoreImpl() : HeaderStore {
    override val headers = hashMapOf<String, String>()

    override fun addHeaders(newHeaders: Map<String, String>?) {
        newHeaders?.let { headers.putAll(it) }
    }

    override val extras = hashMapOf<String, Any>()
}
