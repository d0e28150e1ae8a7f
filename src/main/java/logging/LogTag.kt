package logging

/**
 * The simple class name of the caller, for android.util.Log tags.
 */
object LogTag {
    fun get(): String = Throwable().stackTrace.getOrNull(1)?.className?.substringAfterLast('.')?.substringBefore('$') ?: "App"
}
