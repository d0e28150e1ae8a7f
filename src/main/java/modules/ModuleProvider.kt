package modules

/**
 * Base of the objects that hand out a module's dependency: every create() builds a new one.
 */
abstract class ModuleProvider<T>(private val createFn: () -> T) {
    fun create(): T = createFn()
}
