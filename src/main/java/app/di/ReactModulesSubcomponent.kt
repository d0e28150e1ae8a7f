package app.di

import app.solsara.ReactPackageContents
import com.facebook.react.bridge.NativeModule
import com.facebook.react.uimanager.BaseViewManager

/** The app's native modules and view managers for one React context (see OwnerReactPackage). */
interface ReactModulesSubcomponent : ReactPackageContents {
    fun nativeModules(): List<NativeModule>

    fun viewManagers(): List<BaseViewManager<*, *>>

    override fun getNativeModules(): MutableList<NativeModule> = nativeModules().toMutableList()

    override fun getViewManagers(): MutableList<BaseViewManager<*, *>> = viewManagers().toMutableList()
}
