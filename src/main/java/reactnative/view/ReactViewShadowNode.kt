/*
 * Lets React Native's layout engine size a node by measuring the native view behind it. The node
 * finds the view through UIManagerModule by its react tag and measures it under Yoga's
 * constraints, or under the view's own positive layout params. It reports the measured size back
 * to Yoga. Each measurement also posts a task that lays the view out at the node's computed
 * position and size.
 */
package reactnative.view

import android.view.View
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.views.view.MeasureUtil
import com.facebook.yoga.YogaMeasureFunction
import com.facebook.yoga.YogaMeasureMode
import com.facebook.yoga.YogaMeasureOutput
import com.facebook.yoga.YogaNode

class ReactViewShadowNode() : LayoutShadowNode(), YogaMeasureFunction {

  init {
    // Registers this node as its own measure function, so Yoga calls measure when sizing it.
    setMeasureFunction(this)
  }

  override fun measure(
    node: YogaNode,
    width: Float,
    widthMode: YogaMeasureMode,
    height: Float,
    heightMode: YogaMeasureMode
  ): Long {
    val target = getTargetView()
    // A positive layout-params dimension is used as an EXACTLY size; otherwise Yoga's size and
    // mode pass through. For example, lp.width 200 with a Yoga width of 500 AT_MOST measures at
    // exactly 200. If the view cannot be found, the node reports 0 by 0.
    val result: Pair<Int, Int> = if (target != null) {
      val lp = target.layoutParams
      target.measure(
        MeasureUtil.getMeasureSpec(
          resolveSize(lp?.width, width),
          resolveMeasureMode(lp?.width, widthMode)
        ),
        MeasureUtil.getMeasureSpec(
          resolveSize(lp?.height, height),
          resolveMeasureMode(lp?.height, heightMode)
        )
      )
      // The layout is posted rather than run here, so applyLayout reads the node's layout values
      // when the task runs, not during measurement.
      scheduleLayout()
      target.measuredWidth to target.measuredHeight
    } else 0 to 0
    return YogaMeasureOutput.make(result.first, result.second)
  }

  /**
   * Only a positive size forces EXACTLY; null, zero and the negative MATCH_PARENT and WRAP_CONTENT
   * keep Yoga's mode.
   */
  private fun resolveMeasureMode(layoutParamsSize: Int?, defaultMode: YogaMeasureMode): YogaMeasureMode {
    return if (layoutParamsSize != null && layoutParamsSize > 0) {
      YogaMeasureMode.EXACTLY
    } else defaultMode
  }

  private fun resolveSize(layoutParamsSize: Int?, defaultSize: Float): Float {
    return if (layoutParamsSize != null && layoutParamsSize > 0) {
      layoutParamsSize.toFloat()
    } else defaultSize
  }

  private fun findViewByTag(context: ReactContext, tag: Int): View? {
    return try {
      // Any exception thrown by the lookup becomes null, so measure falls back to 0 by 0 and
      // scheduleLayout does nothing.
      context.getNativeModule(UIManagerModule::class.java)?.resolveView(tag)
    } catch (e: Exception) {
      null
    }
  }

  private fun getTargetView(): View? {
    return findViewByTag(themedContext, reactTag)
  }

  fun scheduleLayout() {
    getTargetView()?.let { view ->
      view.post {
        applyLayout(
          this@ReactViewShadowNode,
          view,
        )
      }
    }
  }

  companion object {

    // Lays the native view out at the position and size computed by the shadow node.
    fun applyLayout(node: ReactViewShadowNode, view: View) {
      // Layout values are floats that are truncated toward zero, so 10.9 becomes 10.
      val x = node.layoutX.toInt()
      val y = node.layoutY.toInt()
      val width = node.layoutWidth.toInt()
      val height = node.layoutHeight.toInt()

      view.measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
      )
      view.layout(
        x,
        y,
        x + width,
        y + height
      )
    }
  }
}
