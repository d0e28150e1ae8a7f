package co.lorbemex.android.commons.util

object Preconditions {
    /**
     * Returns [reference], or throws NullPointerException when it is null.
     */
    @JvmStatic
    fun <T> checkNotNull(reference: T?): T = reference ?: throw NullPointerException()
}
