/*
 * A stateless singleton event named "OnFocus" whose data is null; dispatching hands it to the
 * shared helper, which wraps the name and data for JS.
 */
package reactnative.view

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap

object OnFocusEvent : ViewEvent {
  const val NAME = "OnFocus"

  override val name: String
    get() = NAME

  override val data: WritableMap?
    get() = ViewEvent.ViewEventHelper.emptyData(this)

  override fun dispatch(context: ReactContext, id: Int) {
    ViewEvent.ViewEventHelper.dispatchEvent(this, context, id)
  }
}
