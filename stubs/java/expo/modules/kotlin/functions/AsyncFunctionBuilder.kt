// Stand-in for expo-modules-core's async function builder and its Coroutine body (Expo modules
// are not served).
package expo.modules.kotlin.functions

class AsyncFunctionBuilder(val name: String) {
    internal var body: (suspend (Array<out Any?>) -> Any?)? = null

    suspend fun call(vararg args: Any?): Any? =
        requireNotNull(body) { "AsyncFunction $name has no body" }.invoke(args)
}

@Suppress("UNCHECKED_CAST")
infix fun <R, P0> AsyncFunctionBuilder.Coroutine(block: suspend (P0) -> R) {
    body = { args -> block(args[0] as P0) }
}
