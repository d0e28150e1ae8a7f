package cache

import javax.inject.Provider

/** The SDK's cache, over the entries the component factories contribute. */
class Cache(val entries: Set<Entry>) {
    /** One cached value of [key], made by [provider] when it is needed. */
    class Entry(val key: Class<*>, val provider: Provider<*>)
}

/** The key of the cached configuration set. */
class CacheKey
