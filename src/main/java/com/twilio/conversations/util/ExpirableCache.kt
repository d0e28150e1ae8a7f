/*
 * Keeps key-value pairs in a map that is emptied all at once, not per entry, when the interval has
 * passed since the last flush. Each accessor calls recycle first, so expiry is only checked lazily
 * on use.
 */
package com.twilio.conversations.util


/** Map-backed cache that drops all entries once [flushInterval] milliseconds have passed since the last flush. */
class ExpirableCache<K, V>(private val flushInterval: Long = 60000L) {
    @JvmField
    val map: MutableMap<K, V> = mutableMapOf()
    private var lastFlushTime = System.currentTimeMillis()

    private fun recycle() {
        if (System.currentTimeMillis() - lastFlushTime >= flushInterval) {
            map.clear()
            lastFlushTime = System.currentTimeMillis()
        }
    }

    operator fun get(key: K): V? {
        recycle()
        return map[key]
    }

    operator fun set(key: K, value: V) {
        recycle()
        map[key] = value
    }

    fun remove(key: K): V? {
        recycle()
        return map.remove(key)
    }

    fun getOrPut(key: K, getValue: () -> V): V {
        // The lookup through this[key] has already run recycle, so the computed value can be
        // written straight to map.
        return this[key] ?: getValue().also { map[key] = it }
    }

    fun getSize(): Int {
        recycle()
        return map.size
    }

    fun putAll(items: Map<K, V>) {
        recycle()
        map.putAll(items)
    }
}
