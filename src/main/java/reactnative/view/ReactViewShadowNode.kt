package reactnative.view

import android.view.View
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.m_2
import com.facebook.react.views.view.c_2
import com.facebook.yoga.a_2
import lg.n_2
import lg.o_2
import lg.p_2

class ReactViewShadowNode() : m_2(), n_2 {

  init {
    S0(this)
  }

  /**
   * Measures the native view and returns its packed width and height. If no view is found, the
   * size is 0 by 0.
   */
  override fun Q(
    node: a_2,
    width: Float,
    widthMode: o_2,
    height: Float,
    heightMode: o_2
  ): Long {
    val target = getTargetView()
    val result: Pair<Int, Int> = if (target != null) {
      val lp = target.layoutParams
      target.measure(
        c_2.a(
          resolveSize(lp?.width, width),
          resolveMeasureMode(lp?.width, widthMode)
        ),
        c_2.a(
          resolveSize(lp?.height, height),
          resolveMeasureMode(lp?.height, heightMode)
        )
      )
      // Measuring does not place the view, so the node's frame is applied on a later UI-thread
      // pass.
      scheduleLayout()
      target.measuredWidth to target.measuredHeight
    } else 0 to 0
    return p_2.b(result.first, result.second)
  }

  /**
   * A positive fixed size in the layout params makes the measure exact. Zero, MATCH_PARENT (-1),
   * WRAP_CONTENT (-2) or missing params keep the given mode and size. For example, a width of 120
   * gives exactly 120.
   */
  private fun resolveMeasureMode(layoutParamsSize: Int?, defaultMode: o_2): o_2 {
    return if (layoutParamsSize != null && layoutParamsSize > 0) {
      o_2.EXACTLY
    } else defaultMode
  }

  private fun resolveSize(layoutParamsSize: Int?, defaultSize: Float): Float {
    return if (layoutParamsSize != null && layoutParamsSize > 0) {
      layoutParamsSize.toFloat()
    } else defaultSize
  }

  private fun findViewByTag(context: ReactContext, tag: Int): View? {
    return try {
      context.getNativeModule(UIManagerModule::class.java)?.resolveView(tag)
    } catch (e: Exception) {
      null
    }
  }

  private fun getTargetView(): View? {
    return findViewByTag(R(), K())
  }

  private fun scheduleLayout() {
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
      val x = node.A().toInt()
      val y = node.x().toInt()
      val width = node.b0().toInt()
      val height = node.g().toInt()

      // The view is measured exactly to the node's size before layout, so it and its children
      // match that frame.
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
