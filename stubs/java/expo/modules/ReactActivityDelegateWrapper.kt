// Stand-in for Expo's expo.modules.ReactActivityDelegateWrapper (expo-modules-core, not served).
// Like the real one, it forwards what ReactActivity asks of its delegate to the wrapped delegate
// (protected members by reflection); the Expo packages' activity listeners are not on the class path.
package expo.modules

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.modules.core.PermissionListener

class ReactActivityDelegateWrapper(
    activity: ReactActivity,
    private val isNewArchitectureEnabled: Boolean,
    private val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, delegate.mainComponentName) {

    @Suppress("UNCHECKED_CAST")
    private fun <T> invokeDelegate(name: String, types: Array<Class<*>> = emptyArray(), vararg args: Any?): T {
        val method = ReactActivityDelegate::class.java.getDeclaredMethod(name, *types)
        method.isAccessible = true
        return method.invoke(delegate, *args) as T
    }

    override fun onCreate(savedInstanceState: Bundle?) = invokeDelegate<Unit>("onCreate", arrayOf(Bundle::class.java), savedInstanceState)
    override fun onResume() = invokeDelegate<Unit>("onResume")
    override fun onPause() = invokeDelegate<Unit>("onPause")
    override fun onDestroy() = invokeDelegate<Unit>("onDestroy")
    override fun loadApp(appKey: String?) = invokeDelegate<Unit>("loadApp", arrayOf(String::class.java), appKey)
    override fun getLaunchOptions(): Bundle? = invokeDelegate("getLaunchOptions")
    override fun getReactNativeHost(): ReactNativeHost = invokeDelegate("getReactNativeHost")
    override fun getReactInstanceManager(): ReactInstanceManager = delegate.reactInstanceManager
    override fun getMainComponentName(): String? = delegate.mainComponentName
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = delegate.onActivityResult(requestCode, resultCode, data)
    override fun onKeyDown(keyCode: Int, event: KeyEvent?) = delegate.onKeyDown(keyCode, event)
    override fun onKeyUp(keyCode: Int, event: KeyEvent?) = delegate.onKeyUp(keyCode, event)
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?) = delegate.onKeyLongPress(keyCode, event)
    override fun onBackPressed() = delegate.onBackPressed()
    override fun onNewIntent(intent: Intent?) = delegate.onNewIntent(intent)
    override fun onWindowFocusChanged(hasFocus: Boolean) = delegate.onWindowFocusChanged(hasFocus)
    override fun onConfigurationChanged(newConfig: Configuration?) = delegate.onConfigurationChanged(newConfig)
    override fun requestPermissions(permissions: Array<String>?, requestCode: Int, listener: PermissionListener?) =
        delegate.requestPermissions(permissions, requestCode, listener)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) =
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
}
