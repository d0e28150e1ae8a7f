// Stand-in for Expo's expo.modules.ReactNativeHostWrapper (expo-modules-core, not served).
// Like the real one, it wraps the app's ReactNativeHost and answers with the wrapped host's
// settings (protected members by reflection). It also stands in for the JS engine: Hermes/JSC are
// native libraries that cannot load on this JVM, so the executor factory it hands React Native
// reports that no JS engine is present when React Native asks it for one. Calls from JS into the
// native modules are made by the test host's part (stubs/host/jshost/JsHost).
package expo.modules

import android.app.Application
import com.facebook.react.JSEngineResolutionAlgorithm
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JSIModulePackage
import com.facebook.react.bridge.JavaScriptExecutor
import com.facebook.react.bridge.JavaScriptExecutorFactory

class ReactNativeHostWrapper(application: Application, private val host: ReactNativeHost) : ReactNativeHost(application) {

    @Suppress("UNCHECKED_CAST")
    private fun <T> invokeHost(name: String): T {
        var cls: Class<*>? = host.javaClass
        while (cls != null) {
            cls.declaredMethods.firstOrNull { it.name == name && it.parameterCount == 0 }?.let {
                it.isAccessible = true
                return it.invoke(host) as T
            }
            cls = cls.superclass
        }
        throw NoSuchMethodException(name)
    }

    override fun getPackages(): List<ReactPackage> = invokeHost("getPackages")
    override fun getJSMainModuleName(): String = invokeHost("getJSMainModuleName")
    override fun getUseDeveloperSupport(): Boolean = host.useDeveloperSupport
    override fun getJSBundleFile(): String? = invokeHost("getJSBundleFile")
    override fun getBundleAssetName(): String? = invokeHost("getBundleAssetName")
    override fun getJSIModulePackage(): JSIModulePackage? = invokeHost("getJSIModulePackage")
    override fun getJSEngineResolutionAlgorithm(): JSEngineResolutionAlgorithm? = invokeHost("getJSEngineResolutionAlgorithm")
    override fun getJavaScriptExecutorFactory(): JavaScriptExecutorFactory = NoJsEngine

    /** The JS engine's place: React Native asks it for an executor on its context thread. */
    private object NoJsEngine : JavaScriptExecutorFactory {
        override fun create(): JavaScriptExecutor =
            throw UnsupportedOperationException("No JS engine on this JVM (Hermes/JSC are native libraries)")

        override fun startSamplingProfiler() {}

        override fun stopSamplingProfiler(filename: String) {}

        override fun toString() = "NoJsEngine"
    }
}
