// Stand-in for Expo's expo.modules.ApplicationLifecycleDispatcher (expo-modules-core, not served).
// The real one forwards the application's create and configuration changes to the
// ApplicationLifecycleListeners of the Expo packages; none of those packages is on the class path,
// so there is nobody to forward to.
package expo.modules

import android.app.Application
import android.content.res.Configuration

object ApplicationLifecycleDispatcher {
    @JvmStatic
    fun onApplicationCreate(application: Application) {}

    @JvmStatic
    fun onConfigurationChanged(application: Application, newConfig: Configuration) {}
}
