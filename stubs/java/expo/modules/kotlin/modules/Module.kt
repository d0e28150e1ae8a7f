// Stand-in for expo-modules-core's Module (Expo modules are not served): a native module is
// described by the definition it returns.
package expo.modules.kotlin.modules

abstract class Module {
    abstract fun definition(): ModuleDefinitionData
}
