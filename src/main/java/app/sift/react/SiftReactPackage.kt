/*
 * Registers SiftReactNativeModule with React Native as a package that supplies native modules and
 * no view managers.
 */
package app.sift.react

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.siftreactnative.SiftReactNativeModule
import java.util.Arrays

class SiftReactPackage : ReactPackage {
    /**
     * Each call builds a new module bound to the given context, inside a fixed-size one-element
     * list.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return Arrays.asList<NativeModule>(SiftReactNativeModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList<ViewManager<android.view.View, *>>()
    }
}
