package app.empty

/**
 * Has no members; the companion's get() returns null instead of an instance.
 */
interface NullObject {
  companion object {
    // Always yields no instance.
    fun get(): NullObject? = null
  }
}
