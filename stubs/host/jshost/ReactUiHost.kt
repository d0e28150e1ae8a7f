// Stand-in for the part of React Native's UI side that JS drives (no JS engine runs on this JVM):
// a UIManagerModule over the given view managers, as React Native's core package builds it, and
// view creation, prop updates and commands as its UI operation queue performs them. Put
// [uiManager] among a JsHost's modules and attach the host to [context] (bridge, events).
package jshost

import android.view.View
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIImplementation
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.UIViewOperationQueue
import com.facebook.react.uimanager.ViewManager

class ReactUiHost(val context: ReactApplicationContext, private val viewManagers: List<ViewManager<*, *>>) {
    val uiManager = UIManagerModule(context, viewManagers, -1)
    private val themed by lazy { ThemedReactContext(context, context) }
    private var lastTag = 1 // root views take tags 1, 11, 21 ...; JS views 2, 4, 6 ...

    private val hierarchy: NativeViewHierarchyManager
        get() {
            val queue = UIImplementation::class.java.getDeclaredMethod("getUIViewOperationQueue")
                .apply { isAccessible = true }.invoke(uiManager.uiImplementation)
            return UIViewOperationQueue::class.java.getDeclaredMethod("getNativeViewHierarchyManager")
                .apply { isAccessible = true }.invoke(queue) as NativeViewHierarchyManager
        }

    /** Creates a view of [className] with [props] as JS's createView does: shadow node, then view. Returns its tag. */
    fun createView(className: String, props: JavaOnlyMap = JavaOnlyMap()): Int {
        lastTag += 2
        viewManagers.first { it.name == className }.createShadowNodeInstance(context).apply {
            reactTag = lastTag
            setViewClassName(className)
            setThemedContext(themed)
        }
        hierarchy.createView(themed, lastTag, className, ReactStylesDiffMap(props))
        return lastTag
    }

    fun view(tag: Int): View = uiManager.resolveView(tag)

    fun command(tag: Int, command: String, args: ReadableArray? = null) = hierarchy.dispatchCommand(tag, command, args)
}
