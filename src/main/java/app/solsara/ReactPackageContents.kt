/*
 * Lists the native modules and view managers that one package exposes to React Native.
 */
package app.solsara

import com.facebook.react.bridge.NativeModule
import com.facebook.react.uimanager.BaseViewManager

interface ReactPackageContents {
    fun getNativeModules(): MutableList<NativeModule>

    fun getViewManagers(): MutableList<BaseViewManager<*, *>>
}
