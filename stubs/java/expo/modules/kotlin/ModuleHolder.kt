// Stand-in for expo-modules-core's ModuleHolder (Expo modules are not served): holds a created
// module's definition, runs its OnCreate once, and calls its functions by name as the Expo
// runtime does for JS.
package expo.modules.kotlin

import expo.modules.kotlin.modules.Module

class ModuleHolder(val module: Module) {
    val definition = module.definition()

    val name: String get() = definition.name

    init {
        definition.onCreate?.invoke()
    }

    suspend fun call(functionName: String, vararg args: Any?): Any? =
        requireNotNull(definition.asyncFunctions[functionName]) { "$name has no function $functionName" }.call(*args)
}
