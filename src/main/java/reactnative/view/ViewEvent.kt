/*
 * Defines the events a native view sends to JS: each has a name and an optional data map, and
 * dispatch delivers it as a "sendEvent" to the view with the given id.
 */
package reactnative.view

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter

interface ViewEvent {
  val name: String

  val data: WritableMap?

  fun dispatch(context: ReactContext, id: Int)

  object ViewEventHelper {
    // Returns null for any event; the events that carry no data use this as their payload.
    fun emptyData(@Suppress("UNUSED_PARAMETER") event: ViewEvent): WritableMap? {
      return null
    }

    // Sends the event to JS as a "sendEvent" with its name and data.
    fun dispatchEvent(event: ViewEvent, context: ReactContext, id: Int) {
      Arguments.createMap().let { map ->
        map.putString("name", event.name)
        map.putMap("data", event.data)
        context.getJSModule(RCTEventEmitter::class.java).receiveEvent(
          id, "sendEvent", map
        )
      }
    }
  }
}
