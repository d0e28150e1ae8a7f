/*
 * Builds the React Native host for MainApplication, registering the autolinked packages plus two
 * extra packages. The runtime is configured with Hermes on, the new architecture off and developer
 * support off. The host is handed out for injection, and ReactNativeHostWrapper wraps a
 * DefaultReactNativeHost subclass.
 */
package app.di2

import com.main.mirobex.MainApplication
import com.facebook.react.PackageList
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.reactlibrary.b_2
import dagger.Provides
import dagger.Reusable
import app.solsara.OwnerReactPackage
import app.solsara.ReactPackageFactory
import expo.modules.ReactNativeHostWrapper

class ReactHostProvider(
    val application: MainApplication,
) {
    @Provides
    fun provideDelegateHost(): ReactPackageFactory = application

    @Provides
    @Reusable
    fun createReactHost(theseusPackage: OwnerReactPackage): ReactNativeHost {
        // The inner host carries the package list and runtime flags, and the wrapper receives both
        // the application and that host.
        return ReactNativeHostWrapper(
            application,
            object : DefaultReactNativeHost(application) {
                // getPackages() must return a mutable list for the adds to compile. Duplicates are not
                // checked.
                override fun getPackages(): List<ReactPackage> {
                    // Starts from the autolinked packages, then appends b_2 and the injected
                    // OwnerReactPackage at the end.
                    return PackageList(this).packages.apply {
                        add(b_2())
                        add(theseusPackage)
                    }
                }

                override fun getJSMainModuleName(): String {
                    // Names the JS entry module the host loads.
                    return "index"
                }

                override val isHermesEnabled: Boolean
                    get() = true

                override val isNewArchEnabled: Boolean
                    get() = false

                // Hard-coded to false, so developer support stays off in every build of this host.
                override fun getUseDeveloperSupport(): Boolean {
                    return false
                }
            }
        )
    }
}
