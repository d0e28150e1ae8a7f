// Robolectric as the device that starts the app: like Android, it installs the content providers
// the manifest declares (androidx.startup's InitializationProvider, FirebaseInitProvider) before
// Application.onCreate. Plain RobolectricTestRunner installs none. The app's native libraries (an
// APK's lib directory) don't exist on this JVM, so SoLoader runs in its JVM test mode. Tests that
// start the app as MainApplication joins it run with @RunWith(AppRunner::class). No JS renders into
// React's root view here, so MainActivity's splash keeps cancelling each draw and asking for the next
// frame, as it does on a device until JS has drawn: frames therefore follow the clock (a test
// advances it, e.g. shadowOf(mainLooper).idleFor(...)) instead of running back to back in idle().
package start

import com.facebook.soloader.SoLoader
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowChoreographer
import java.lang.reflect.Method

class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = sandbox.javaClass.getMethod("getTestEnvironment").invoke(sandbox)
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        sandbox.bootstrappedClass<Any>(SoLoader::class.java).getMethod("setInTestMode").invoke(null)
        sandbox.bootstrappedClass<Any>(ShadowChoreographer::class.java)
            .getMethod("setPaused", Boolean::class.javaPrimitiveType).invoke(null, true)
        // Each test is a new process: the libraries' process-wide instances that the manifest's
        // providers create (WorkManager, androidx.startup's initializer registry, the default
        // FirebaseApp, the process lifecycle) start anew.
        for ((cls, fields) in processSingletons) for (field in fields) {
            sandbox.bootstrappedClass<Any>(Class.forName(cls)).getDeclaredField(field)
                .apply { isAccessible = true }.set(null, null)
        }
        sandbox.bootstrappedClass<Any>(Class.forName("com.google.firebase.FirebaseApp"))
            .getMethod("clearInstancesForTest").invoke(null)
        freshProcessLifecycle(sandbox)
        lastSandbox = sandbox
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    private var lastSandbox: Sandbox? = null

    // The process ends with the test: later tests (other runners) don't see this app's process observers.
    override fun finallyAfterTest(method: FrameworkMethod) {
        super.finallyAfterTest(method)
        lastSandbox?.let(::freshProcessLifecycle)
    }

    private fun freshProcessLifecycle(sandbox: Sandbox) {
        val processLifecycle = sandbox.bootstrappedClass<Any>(Class.forName("androidx.lifecycle.ProcessLifecycleOwner"))
        setStaticFinal(processLifecycle.getDeclaredField("newInstance"),
            processLifecycle.getDeclaredConstructor().apply { isAccessible = true }.newInstance())
    }

    private val processSingletons = mapOf(
        "androidx.work.impl.WorkManagerImpl" to listOf("sDefaultInstance", "sDelegatedInstance"),
        "androidx.startup.AppInitializer" to listOf("sInstance"),
    )

    private fun setStaticFinal(field: java.lang.reflect.Field, value: Any) {
        val unsafeClass = Class.forName("sun.misc.Unsafe")
        val unsafe = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val base = unsafeClass.getMethod("staticFieldBase", java.lang.reflect.Field::class.java).invoke(unsafe, field)
        val offset = unsafeClass.getMethod("staticFieldOffset", java.lang.reflect.Field::class.java).invoke(unsafe, field)
        unsafeClass.getMethod("putObject", Any::class.java, Long::class.javaPrimitiveType, Any::class.java)
            .invoke(unsafe, base, offset, value)
    }
}
