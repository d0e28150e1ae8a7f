package components

import javax.inject.Provider

/** What a component factory can ask for while it builds its component. */
interface Response {
    fun <T> get(type: Class<T>): T
    fun <T> getProvider(type: Class<T>): Provider<T>
    fun <T> setOf(type: Class<T>): Set<T>
}

/** Builds one component of the SDK's service locator. */
fun interface Core {
    fun provide(response: Response): Any
}
