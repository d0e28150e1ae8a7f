/*
 * An event named "OnState" that sends five boolean flags about a form field's focus, emptiness,
 * validity and completeness to JS, under keys that match the property names.
 */
package reactnative.view

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap

data class OnStateEvent(
  val isFocused: Boolean,
  val isBlurred: Boolean,
  val isEmpty: Boolean,
  val isValid: Boolean,
  val isComplete: Boolean,
) : ViewEvent {
  override val name: String = "OnState"

  /**
   * Filled once at construction from the constructor values, so every read of data returns this
   * same map instance.
   */
  private val DATA = Arguments.createMap()
    .apply {
      putBoolean("isFocused", isFocused)
      putBoolean("isBlurred", isBlurred)
      putBoolean("isEmpty", isEmpty)
      putBoolean("isValid", isValid)
      putBoolean("isComplete", isComplete)
    }

  override val data: WritableMap
    get() = DATA

  override fun dispatch(context: ReactContext, id: Int) {
    ViewEvent.ViewEventHelper.dispatchEvent(this, context, id)
  }
}
