package com.mirobex.reactnative.foragecomponents

import android.view.View
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.BaseViewManager
import com.facebook.react.uimanager.ThemedReactContext
import java.util.concurrent.CopyOnWriteArrayList
import forage.ElementStateProvider
import reactnative.view.OnCheckFocusEvent
import reactnative.view.ReactViewShadowNode
import reactnative.view.ViewEvent
import reactnative.view.hideKeyboard
import reactnative.view.requestFocusWhenReady
import reactnative.view.showKeyboard

abstract class ForageViewManager<T> : BaseViewManager<T, ReactViewShadowNode>()
  where T : View, T : ElementStateProvider {
  /**
   * Nodes are added in createShadowNodeInstance and matched to views by comparing reactTag with the
   * view id. They are removed when the view is dropped.
   */
  private val shadowNodeRegistry: MutableList<ReactViewShadowNode> = CopyOnWriteArrayList()

  override fun createViewInstance(context: ThemedReactContext): T {
    // The post runs after React has assigned the id. Nothing happens if no registered node
    // matches it.
    return createView(context).apply {
      // Once the view is posted, notify the shadow node registered for it
      post { shadowNodeRegistry.firstOrNull { it.reactTag == id }?.dirty() }
    }
  }

  override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> {
    return mapOf(
      EVENT_NAME to
        mapOf(
          "phasedRegistrationNames" to mapOf("bubbled" to "onEvent"),
        ),
    )
  }

  override fun getShadowNodeClass(): Class<ReactViewShadowNode> = ReactViewShadowNode::class.java

  fun layoutView(viewId: Int) {
    // Throws if no registered node has this view id.
    shadowNodeRegistry.first { it.reactTag == viewId }.scheduleLayout()
  }

  override fun onDropViewInstance(view: T) {
    shadowNodeRegistry.removeIf { it.reactTag == view.id }
    super.onDropViewInstance(view)
  }

  override fun receiveCommand(root: T, commandId: String?, args: ReadableArray?) {
    // Unknown or null command ids are ignored.
    when (commandId) {
      "focus" -> root.showKeyboard()
      "blur" -> root.hideKeyboard()
      "requestFocus" -> root.requestFocusWhenReady()
      "checkIsFocused" -> {
        // The cast assumes the view was created with a ReactContext.
        val context = root.context as ReactContext
        sendEvent(context, root.id, OnCheckFocusEvent(root.getElementState().hasFocus()))
      }
    }
  }

  fun sendEvent(reactContext: ReactContext, id: Int, event: ViewEvent) {
    event.dispatch(reactContext, id)
  }

  abstract fun createView(context: ThemedReactContext): T

  override fun updateExtraData(root: T, extraData: Any?) {
    // Do nothing
  }

  override fun createShadowNodeInstance(): ReactViewShadowNode {
    val node = ReactViewShadowNode()
    shadowNodeRegistry.add(node)
    return node
  }

  companion object {
    private const val EVENT_NAME = "sendEvent"
  }
}
