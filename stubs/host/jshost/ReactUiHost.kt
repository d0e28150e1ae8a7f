// Stand-in for the parts of React Native's bridge and UI thread that run with a JS engine (none runs
// on this JVM): the catalyst instance a ReactContext reads native modules and JS modules from, a
// UIManagerModule over the given view managers, view creation and commands as the UI operation
// queue performs them, and the events views send to JS, recorded in [events].
package jshost

import android.os.Handler
import android.os.Looper
import android.view.View
import android.content.res.AssetManager
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JSIModule
import com.facebook.react.bridge.JSIModuleSpec
import com.facebook.react.bridge.JSIModuleType
import com.facebook.react.bridge.JavaScriptContextHolder
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeArray
import com.facebook.react.bridge.NativeArrayInterface
import com.facebook.react.bridge.NativeModuleRegistry
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener
import com.facebook.react.bridge.RuntimeExecutor
import com.facebook.react.bridge.RuntimeScheduler
import com.facebook.react.turbomodule.core.interfaces.CallInvokerHolder
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.queue.MessageQueueThread
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIImplementation
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.UIViewOperationQueue
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.events.RCTEventEmitter
import java.lang.reflect.Proxy
import java.util.concurrent.FutureTask

class ReactUiHost(
    val context: ReactApplicationContext,
    private val viewManagers: List<ViewManager<*, *>>,
    modules: List<NativeModule> = emptyList(),
) {
    /** An event a view sent to JS: the view's tag, the event name and its payload. */
    data class Event(val tag: Int, val name: String, val body: ReadableMap?)

    val events = mutableListOf<Event>()
    val uiManager = UIManagerModule(context, viewManagers, -1)
    private val themed by lazy { ThemedReactContext(context, context) }
    private val modules = modules + uiManager
    private var lastTag = 1 // root views take tags 1, 11, 21 ...; JS views 2, 4, 6 ...

    private val hierarchy: NativeViewHierarchyManager
        get() {
            val queue = UIImplementation::class.java.getDeclaredMethod("getUIViewOperationQueue")
                .apply { isAccessible = true }.invoke(uiManager.uiImplementation)
            return UIViewOperationQueue::class.java.getDeclaredMethod("getNativeViewHierarchyManager")
                .apply { isAccessible = true }.invoke(queue) as NativeViewHierarchyManager
        }

    /** Creates a view of [className] with [props] as JS's createView does: shadow node, then view. Returns its tag. */
    fun createView(className: String, props: JavaOnlyMap = JavaOnlyMap()): Int {
        lastTag += 2
        val manager = viewManagers.first { it.name == className }
        manager.createShadowNodeInstance(context).apply {
            reactTag = lastTag
            setViewClassName(className)
            setThemedContext(themed)
        }
        hierarchy.createView(themed, lastTag, className, ReactStylesDiffMap(props))
        return lastTag
    }

    fun view(tag: Int): View = uiManager.resolveView(tag)

    fun updateProps(tag: Int, props: JavaOnlyMap) = hierarchy.updateProperties(tag, ReactStylesDiffMap(props))

    fun command(tag: Int, command: String, args: ReadableArray? = null) = hierarchy.dispatchCommand(tag, command, args)

    private val eventEmitter = proxy(RCTEventEmitter::class.java) { name, args ->
        if (name == "receiveEvent") events += Event(args[0] as Int, args[1] as String, args[2] as ReadableMap?)
        null
    }

    private val mainThread = proxy(MessageQueueThread::class.java) { name, args ->
        val main = Looper.getMainLooper()
        when (name) {
            "runOnQueue" -> Handler(main).post(args[0] as Runnable)
            "callOnQueue" -> FutureTask(args[0] as java.util.concurrent.Callable<*>).also { Handler(main).post(it) }
            "isOnThread" -> Looper.myLooper() == main
            else -> null
        }
    }

    private val queues = proxy(ReactQueueConfiguration::class.java) { _, _ -> mainThread }

    init {
        context.initializeWithInstance(Catalyst())
    }

    /** The bridge's catalyst instance: native modules by class or name, the event emitter, the queues. */
    private inner class Catalyst : CatalystInstance {
        override fun <T : NativeModule> getNativeModule(type: Class<T>): T? = type.cast(modules.firstOrNull { type.isInstance(it) })
        override fun getNativeModule(name: String): NativeModule? = modules.firstOrNull { it.name == name }
        override fun <T : NativeModule> hasNativeModule(type: Class<T>) = modules.any { type.isInstance(it) }
        override fun getNativeModules(): Collection<NativeModule> = modules
        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(type: Class<T>): T? = if (type == RCTEventEmitter::class.java) eventEmitter as T else null
        override fun getReactQueueConfiguration(): ReactQueueConfiguration = queues
        override fun isDestroyed() = false
        override fun hasRunJSBundle() = true
        override fun getSourceURL(): String? = null
        override fun runJSBundle() {}
        override fun invokeCallback(callbackID: Int, arguments: NativeArrayInterface) {}
        override fun callFunction(module: String, method: String, arguments: NativeArray?) {}
        override fun destroy() {}
        override fun initialize() {}
        override fun getJSIModule(moduleType: JSIModuleType): JSIModule? = null
        override fun extendNativeModules(modules: NativeModuleRegistry) {}
        override fun addBridgeIdleDebugListener(listener: NotThreadSafeBridgeIdleDebugListener) {}
        override fun removeBridgeIdleDebugListener(listener: NotThreadSafeBridgeIdleDebugListener) {}
        override fun registerSegment(segmentId: Int, path: String) {}
        override fun setGlobalVariable(propName: String, jsonValue: String) {}
        override fun getJavaScriptContextHolder(): JavaScriptContextHolder? = null
        override fun getRuntimeExecutor(): RuntimeExecutor? = null
        override fun getRuntimeScheduler(): RuntimeScheduler? = null
        override fun addJSIModules(jsiModules: List<JSIModuleSpec<*>>) {}
        override fun getJSCallInvokerHolder(): CallInvokerHolder? = null
        override fun getNativeCallInvokerHolder(): CallInvokerHolder? = null
        override fun setTurboModuleManager(module: JSIModule) {}
        override fun handleMemoryPressure(level: Int) {}
        override fun loadScriptFromAssets(assetManager: AssetManager, assetURL: String, loadSynchronously: Boolean) {}
        override fun loadScriptFromFile(fileName: String, sourceURL: String, loadSynchronously: Boolean) {}
        override fun loadSplitBundleFromFile(fileName: String, sourceURL: String) {}
        override fun setSourceURLs(deviceURL: String, remoteURL: String) {}
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(self)
                "equals" -> self === args?.get(0)
                "toString" -> "${type.simpleName} stand-in"
                else -> answer(method.name, args ?: emptyArray()) ?: when (method.returnType) {
                    Boolean::class.javaPrimitiveType -> false
                    Int::class.javaPrimitiveType -> 0
                    Long::class.javaPrimitiveType -> 0L
                    else -> null
                }
            }
        } as T
}
