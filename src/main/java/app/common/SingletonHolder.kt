package app.common

/**
 * Holds one instance per process, made from the first argument it is asked with.
 */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T =
        instance ?: synchronized(this) { instance ?: creator(arg).also { instance = it } }
}
