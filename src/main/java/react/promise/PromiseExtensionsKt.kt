/*
 * Adapts a React Native Promise into a PromiseCallbackWithDefaults: each value is mapped to a
 * ReadableValue, unwrapped to its underlying array or map, then resolved on the promise, while
 * rejections pass straight through.
 */
package react.promise

import com.facebook.react.bridge.Promise

fun <T> Promise.mapPromise(mapper: (T) -> ReadableValue): PromiseCallbackWithDefaults<T> {
    return createMappingCallback(mapper)
}

fun <T> Promise.createMappingCallback(mapper: (T) -> ReadableValue): PromiseCallbackWithDefaults<T> =
    object : PromiseCallbackWithDefaults<T> {
        fun map(value: T): ReadableValue = mapper(value)

        override fun resolve(value: T) {
            // The when is exhaustive over the sealed ReadableValue, so no else branch is needed.
            val resolved: Any = when (val mapped = map(value)) {
                is ReadableValue.ArrayValue -> mapped.readableArray
                is ReadableValue.MapValue -> mapped.readableMap
            }
            this@createMappingCallback.resolve(resolved)
        }

        override fun reject(code: String?, message: String?, throwable: Throwable?) {
            this@createMappingCallback.reject(code, message, throwable)
        }
    }
