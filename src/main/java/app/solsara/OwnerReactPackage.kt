/*
 * Adapts a ReactPackageFactory to React Native's ReactPackage, taking both native modules and view
 * managers from the ReactPackageContents the factory builds for the context. Each method calls
 * createPackageContents on its own, so one registration builds the contents twice.
 */
package app.solsara

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.ReactPackage
import com.facebook.react.uimanager.ViewManager

class OwnerReactPackage(private val owner: ReactPackageFactory) : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return owner.createPackageContents(reactContext).getNativeModules()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        return owner.createPackageContents(reactContext).getViewManagers().toMutableList()
    }
}
