package app.network

/**
 * Contract for a mutable map of string headers plus untyped extra values.
 */
internal interface HeaderStore {
    val headers: HashMap<String, String>
    fun addHeaders(headers: Map<String, String>?)
    val extras: HashMap<String, Any>
}
