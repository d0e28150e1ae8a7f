package viewstate

import fieldstate.FieldState

/**
 * Receives each input view's state as it changes.
 */
fun interface ViewStateListener {
    fun onStateChanged(viewId: Int, state: FieldState)
}
