// Stand-in for the JS engine's side of the React Native bridge (no JS engine runs on this JVM).
// It does what the bridge does for one call from JS: takes the native module by name from the
// modules a ReactPackage creates, finds the @ReactMethod by name, converts the JSON arguments to
// JavaOnlyMap/JavaOnlyArray, calls it with a Promise and hands back what the promise receives.
package jshost

import android.app.Application
import android.os.Handler
import android.os.Looper
import app.solsara.OwnerReactPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Callback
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
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.queue.MessageQueueThread
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import com.facebook.react.turbomodule.core.interfaces.TurboModule
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

class JsHost(private val modules: List<NativeModule>) {
    constructor(pkg: ReactPackage, context: ReactApplicationContext) : this(pkg.createNativeModules(context))

    /** Calls the native side made into JS modules (events): "Module.method" and the JSON of the arguments. */
    val jsCalls = mutableListOf<Pair<String, String>>()

    /**
     * Gives [context] the bridge that React Native would: its native modules are this host's modules,
     * its JS modules record their calls in [jsCalls], and its queues run on the main looper.
     */
    fun attach(context: ReactApplicationContext): JsHost {
        context.initializeWithInstance(Bridge())
        return this
    }

    /** The bridge's Java side as the modules see it (CatalystInstance); no JS engine behind it. */
    private inner class Bridge : CatalystInstance {
        override fun <T : NativeModule> getNativeModule(nativeModuleInterface: Class<T>): T? =
            nativeModuleInterface.cast(modules.firstOrNull { nativeModuleInterface.isInstance(it) })
        override fun getNativeModule(moduleName: String): NativeModule? = modules.firstOrNull { it.name == moduleName }
        override fun <T : NativeModule> hasNativeModule(nativeModuleInterface: Class<T>) = modules.any { nativeModuleInterface.isInstance(it) }
        override fun getNativeModules(): Collection<NativeModule> = modules
        /**
         * React Native's JS module proxies send each call to the JS engine; these only append it
         * to jsCalls.
         */
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(jsModule(jsInterface))
        /**
         * All three queues post to the main looper. In React Native only the UI queue is the main
         * thread, while the native-modules and JS queues each have a background thread, so
         * cross-thread ordering is not reproduced here.
         */
        override fun getReactQueueConfiguration(): ReactQueueConfiguration = object : ReactQueueConfiguration {
            override fun getUIQueueThread() = mainQueue()
            override fun getNativeModulesQueueThread() = mainQueue()
            override fun getJSQueueThread() = mainQueue()
            override fun destroy() {}
        }
        /**
         * These are fixed values: the instance is never destroyed and the bundle counts as always
         * run, while React Native's instance reports its real state.
         */
        override fun isDestroyed() = false
        override fun hasRunJSBundle() = true
        override fun getSourceURL(): String? = null
        override fun runJSBundle() {}
        /**
         * Both do nothing, where React Native hands the callback or function call to the JS
         * engine, so nothing reaches JS through them.
         */
        override fun invokeCallback(callbackID: Int, arguments: NativeArrayInterface) {}
        override fun callFunction(module: String, method: String, arguments: NativeArray) {}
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
        override fun setTurboModuleManager(getter: JSIModule) {}
        override fun handleMemoryPressure(level: Int) {}
        override fun loadScriptFromAssets(assetManager: AssetManager, assetURL: String, loadSynchronously: Boolean) {}
        override fun loadScriptFromFile(fileName: String, sourceURL: String, loadSynchronously: Boolean) {}
        override fun loadSplitBundleFromFile(fileName: String, sourceURL: String) {}
        override fun setSourceURLs(deviceURL: String, remoteURL: String) {}
    }

    private fun jsModule(type: Class<*>): Any = proxy(type) { m, args ->
        jsCalls += "${type.simpleName}.${m.name}" to JSONArray().also { a -> args?.forEach { a.put(toJson(it)) } }.toString()
        null
    }

    /** What the promise (or a callback) received; [json] is what the JS side would see. */
    class Outcome(val resolved: Boolean?, val value: Any?, val code: String?, val message: String?, val userInfo: Any?) {
        val json: String
            get() = JSONObject().apply {
                when (resolved) {
                    true -> put("resolve", toJson(value))
                    false -> put("reject", JSONObject().put("code", code ?: JSONObject.NULL)
                        .put("message", message ?: JSONObject.NULL).put("userInfo", toJson(userInfo)))
                    null -> put("returned", toJson(value))
                }
            }.toString()

        override fun toString() = json
    }

    fun module(name: String): NativeModule =
        modules.firstOrNull { it.name == name }
            ?: throw IllegalArgumentException("No native module $name; modules: ${modules.map { it.name }}")

    /** Calls [moduleName].[methodName] with the JSON array [argsJson] (the JS arguments). */
    fun call(moduleName: String, methodName: String, argsJson: String = "[]", timeoutMillis: Long = 10_000): Outcome {
        val module = module(moduleName)
        val method = reactMethods(module)[methodName]
            ?: throw IllegalArgumentException("$moduleName has no @ReactMethod $methodName")
        val jsArgs = toJavaOnly(JSONTokener(argsJson).nextValue()) as? JavaOnlyArray
            ?: throw IllegalArgumentException("arguments must be a JSON array")
        var outcome: Outcome? = null
        val params = method.parameterTypes
        val jsCount = params.count { it != Promise::class.java }
        require(jsArgs.size() == jsCount) {
            "$moduleName.$methodName got ${jsArgs.size()} arguments, expected $jsCount"
        }
        val values = params.mapIndexed { i, type -> argument(type, jsArgs, i) { outcome = it } }
        try {
            val returned = method.invoke(module, *values.toTypedArray())
            // React Native discards the return value of an asynchronous @ReactMethod, and only
            // synchronous methods return to JS. This host keeps it as a "returned" Outcome
            // whenever the method takes neither a Promise nor a Callback.
            if (params.none { it == Promise::class.java || it == Callback::class.java }) {
                outcome = Outcome(null, returned, null, null, null)
            }
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
        val end = System.currentTimeMillis() + timeoutMillis
        while (outcome == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (outcome == null) Thread.sleep(5)
        }
        return outcome ?: throw IllegalStateException("$moduleName.$methodName: the promise was not settled in $timeoutMillis ms")
    }

    /**
     * React Native's argument conversion also accepts Dynamic parameters; here any type not
     * listed, Dynamic included, throws IllegalArgumentException.
     */
    private fun argument(type: Class<*>, args: JavaOnlyArray, i: Int, settle: (Outcome) -> Unit): Any? = when (type) {
        Promise::class.java -> HostPromise(settle)
        Callback::class.java -> if (args.isNull(i)) null else Callback { settle(Outcome(true, it.toList(), null, null, null)) }
        Boolean::class.javaPrimitiveType, java.lang.Boolean::class.java -> args.getBoolean(i)
        Double::class.javaPrimitiveType, java.lang.Double::class.java -> args.getDouble(i)
        Float::class.javaPrimitiveType, java.lang.Float::class.java -> args.getDouble(i).toFloat()
        Int::class.javaPrimitiveType, java.lang.Integer::class.java -> args.getDouble(i).toInt()
        String::class.java -> args.getString(i)
        ReadableMap::class.java -> args.getMap(i)
        ReadableArray::class.java -> args.getArray(i)
        else -> throw IllegalArgumentException("Unsupported @ReactMethod parameter type $type")
    }

    private class HostPromise(val settle: (Outcome) -> Unit) : Promise {
        override fun resolve(value: Any?) = settle(Outcome(true, value, null, null, null))
        override fun reject(code: String?, message: String?) = reject(code, message, null, null)
        override fun reject(code: String?, throwable: Throwable?) = reject(code, null, throwable, null)
        override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message, throwable, null)
        override fun reject(throwable: Throwable) = reject(null, null, throwable, null)
        override fun reject(throwable: Throwable, userInfo: WritableMap) = reject(null, null, throwable, userInfo)
        override fun reject(code: String, userInfo: WritableMap) = reject(code, null, null, userInfo)
        override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, null, throwable, userInfo)
        override fun reject(code: String?, message: String?, userInfo: WritableMap) = reject(code, message, null, userInfo)
        override fun reject(message: String) = reject(null, message, null, null)
        override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) =
            // As the bridge does: a missing code is EUNSPECIFIED, a missing message the throwable's.
            settle(Outcome(false, null, code ?: "EUNSPECIFIED", message ?: throwable?.message ?: "Error not specified.", userInfo))
    }

    companion object {
        private fun mainQueue(): MessageQueueThread {
            val main = Handler(Looper.getMainLooper())
            return proxy(MessageQueueThread::class.java) { m, args ->
                when (m.name) {
                    "runOnQueue" -> main.post(args!![0] as Runnable)
                    "callOnQueue" -> FutureTask(args!![0] as Callable<*>).also { main.post(it) }
                    "isOnThread" -> Looper.myLooper() == Looper.getMainLooper()
                    else -> null
                }
            }
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T> proxy(type: Class<T>, answer: (Method, Array<Any?>?) -> Any?): T =
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
                when {
                    m.declaringClass == Any::class.java -> if (m.name == "equals") false else if (m.name == "hashCode") 0 else type.simpleName
                    else -> answer(m, args) ?: if (m.returnType == java.lang.Boolean.TYPE) false else null
                }
            } as T

        /** The app's own package (OwnerReactPackage) from the packages its ReactNativeHost hands React Native. */
        fun forApp(app: Application): JsHost {
            val host = (app as ReactApplication).reactNativeHost
            val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
            @Suppress("UNCHECKED_CAST")
            val own = (getPackages.invoke(host) as List<ReactPackage>).filterIsInstance<OwnerReactPackage>()
            require(own.isNotEmpty()) { "The app's ReactNativeHost hands React Native no OwnerReactPackage" }
            val context = ReactApplicationContext(app)
            return JsHost(own.flatMap { it.createNativeModules(context) }).attach(context)
        }

        /** The module's @ReactMethods by name, found as the bridge's JavaModuleWrapper finds them. */
        fun reactMethods(module: NativeModule): Map<String, Method> {
            var cls: Class<*> = module.javaClass
            if (TurboModule::class.java.isAssignableFrom(cls.superclass)) cls = cls.superclass
            val methods = HashMap<String, Method>()
            for (m in cls.declaredMethods) {
                if (m.getAnnotation(ReactMethod::class.java) == null) continue
                require(methods.put(m.name, m) == null) { "Java Module ${module.name} method name already registered: ${m.name}" }
                m.isAccessible = true
            }
            return methods
        }

        /** JSON (org.json values) to what the bridge hands Java: JavaOnlyMap/JavaOnlyArray, numbers as Double. */
        fun toJavaOnly(json: Any?): Any? = when (json) {
            is JSONObject -> JavaOnlyMap().also { map ->
                json.keys().forEach { k -> putInto(map, k, toJavaOnly(json.get(k))) }
            }
            is JSONArray -> JavaOnlyArray().also { arr ->
                for (i in 0 until json.length()) {
                    when (val v = toJavaOnly(json.get(i))) {
                        null -> arr.pushNull()
                        is Boolean -> arr.pushBoolean(v)
                        is Double -> arr.pushDouble(v)
                        is String -> arr.pushString(v)
                        is JavaOnlyMap -> arr.pushMap(v)
                        is JavaOnlyArray -> arr.pushArray(v)
                    }
                }
            }
            JSONObject.NULL, null -> null
            is Number -> json.toDouble()
            else -> json
        }

        private fun putInto(map: JavaOnlyMap, key: String, v: Any?) = when (v) {
            null -> map.putNull(key)
            is Boolean -> map.putBoolean(key, v)
            is Double -> map.putDouble(key, v)
            is String -> map.putString(key, v)
            is JavaOnlyMap -> map.putMap(key, v)
            is JavaOnlyArray -> map.putArray(key, v)
            else -> map.putString(key, v.toString())
        }

        /** What a JS caller would see of a value handed back to it. */
        fun toJson(value: Any?): Any = when (value) {
            null -> JSONObject.NULL
            is ReadableMap -> toJson(value.toHashMap())
            is ReadableArray -> toJson(value.toArrayList())
            is Map<*, *> -> JSONObject().also { o -> value.forEach { (k, v) -> o.put(k.toString(), toJson(v)) } }
            is Iterable<*> -> JSONArray().also { a -> value.forEach { a.put(toJson(it)) } }
            is Array<*> -> toJson(value.toList())
            is Boolean, is String -> value
            is Number -> value.toDouble()
            else -> value.toString()
        }
    }
}
