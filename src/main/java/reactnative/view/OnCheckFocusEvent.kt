/*
 * An event named "OnCheckFocus" that tells JS whether the view holds focus, as a map with a single
 * hasFocus key.
 */
package reactnative.view

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap

data class OnCheckFocusEvent(
  val hasFocus: Boolean,
) : ViewEvent {
  override val name: String = "OnCheckFocus"

  /**
   * Built once when the event is created, so every read of data returns this same map instance.
   */
  private val DATA = Arguments.createMap()
    .apply {
      putBoolean("hasFocus", hasFocus)
    }

  override val data: WritableMap
    get() = DATA

  override fun dispatch(context: ReactContext, id: Int) {
    ViewEvent.ViewEventHelper.dispatchEvent(this, context, id)
  }
}
