// The JS side of one call into the app's native modules, as React Native's bridge makes it: the
// app starts (MainApplication), the module named -Dmodule is taken from the app's own package
// (OwnerReactPackage, through its ReactNativeHost's package list), its @ReactMethod -Dmethod is called
// with the JSON arguments -Dargs (default []); what the promise receives is printed, then the calls
// the module made into JS modules. See README.
package start

import jshost.JsHost
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppRunner::class)
class JsCall {
    @Test
    fun call() {
        val host = JsHost.forApp(RuntimeEnvironment.getApplication())
        println(host.call(System.getProperty("module"), System.getProperty("method"), System.getProperty("args") ?: "[]"))
        host.jsCalls.forEach { (call, args) -> println("JS <- $call $args") }
    }
}
