/*
 * Registers this package with React Native: it supplies no view managers and two Snapchat Kit
 * native modules, for login and Creative Kit.
 */
package norsavel

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.snapchat.kit.sdk.reactnative.CreativeKitNativeModule
import com.snapchat.kit.sdk.reactnative.LoginKitNativeModule

class NorsaVelPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // Each call builds new module instances from the given context, in this order.
        return listOf(
            LoginKitNativeModule(reactContext),
            CreativeKitNativeModule(reactContext)
        )
    }
}
