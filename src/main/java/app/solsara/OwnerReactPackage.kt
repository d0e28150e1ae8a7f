package app.solsara

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.BaseViewManager
import qe.w_2

class OwnerReactPackage(private val owner: ReactPackageFactory) : w_2 {
    /**
     * Each override builds fresh contents, so modules and view managers come from different
     * instances.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return owner.createPackageContents(reactContext).getNativeModules()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<BaseViewManager<*, *>> {
        return owner.createPackageContents(reactContext).getViewManagers()
    }
}
