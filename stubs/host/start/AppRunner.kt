// Robolectric as the device that starts the app: like Android, it installs the content providers
// the manifest declares (androidx.startup's InitializationProvider, FirebaseInitProvider) before
// Application.onCreate. Plain RobolectricTestRunner installs none. Tests that start the app as
// MainApplication joins it run with @RunWith(AppRunner::class).
package start

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = sandbox.javaClass.getMethod("getTestEnvironment").invoke(sandbox)
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
