// Stand-in for expo-modules-core's module definition DSL (Expo modules are not served): Name,
// AsyncFunction and OnCreate collected into a ModuleDefinitionData.
package expo.modules.kotlin.modules

import expo.modules.kotlin.functions.AsyncFunctionBuilder

class ModuleDefinitionData(
    val name: String,
    val asyncFunctions: Map<String, AsyncFunctionBuilder>,
    val onCreate: (() -> Unit)?,
)

class ModuleDefinitionBuilder {
    private var name: String? = null
    private val asyncFunctions = LinkedHashMap<String, AsyncFunctionBuilder>()
    private var onCreate: (() -> Unit)? = null

    fun Name(name: String) {
        this.name = name
    }

    fun AsyncFunction(name: String): AsyncFunctionBuilder = AsyncFunctionBuilder(name).also { asyncFunctions[name] = it }

    fun OnCreate(body: () -> Unit) {
        onCreate = body
    }

    fun build(module: Module) = ModuleDefinitionData(name ?: module.javaClass.simpleName, asyncFunctions, onCreate)
}

fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build(this)
