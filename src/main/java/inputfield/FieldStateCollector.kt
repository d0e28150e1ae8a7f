package inputfield

import fieldstate.FieldState
import fieldstate.isCardNumber
import fieldstate.isValid
import fieldstate.toFieldData
import fieldtype.FieldType
import storage.DataListener
import storage.FieldStateListener
import storage.FieldStateProvider
import storage.FieldStateStore
import storage.Validator
import viewstate.ViewStateListener

/**
 * Stores and manages field states by view id and maintains a collection
 * of validation listeners for state changes and notifications.
 */
internal class FieldStateCollector(private val validator: Validator<FieldState>) :
  FieldStateStore<Int, FieldState>, FieldStateProvider {

  /**
   * Keyed by view id. storeState keeps at most one entry per value by moving a matching state to
   * the new id.
   */
  private val states = mutableMapOf<Int, FieldState>()

  private val listeners = mutableListOf<FieldStateListener>()
  private val dataListeners = mutableListOf<DataListener>()

  /**
   * This is the map's live view, so later updates show through it.
   */
  override fun getAllStates(): Collection<FieldState> = states.values

  override fun getViewStateListener(): ViewStateListener =
    object : ViewStateListener {
      override fun onStateChanged(viewId: Int, state: FieldState) {
        // A state that fails validation is dropped without touching the map or any listener.
        if (validator.validate(state)) {
          updateState(viewId, state)
        }
      }
    }

  /**
   * Null is ignored. A listener added twice is notified twice.
   */
  fun addListener(listener: FieldStateListener?) {
    if (listener != null) {
      listeners.add(listener)
    }
  }

  fun updateState(key: Int, value: FieldState) {
    storeState(key, value)
  }

  /**
   * Only states are cleared; registered listeners stay.
   */
  override fun clear() {
    states.clear()
  }

  private fun storeState(newId: Int, newState: FieldState) {
    // find the old id if it exists.
    val oldId = findViewIdFor(states, newState)
    // Matching is by value, not by id. -1 means no stored state has an equal value.
    if (oldId == -1) {
      // existing state not found for id
      notifyCardNumberState(newState)
    } else {
      // state for field is already in map.
      val previouslyCompleted = states[oldId]?.isComplete ?: false

      // If the field was already complete, keep it that way
      newState.isComplete = newState.isComplete || previouslyCompleted

      if (newId != oldId) {
        // remove the state for the old id
        states.remove(oldId)
      }

      // Data listeners fire only for a matched state whose merged isComplete is true.
      dispatchData(newState)
    }

    // update the states
    states[newId] = newState
    // Valid listeners fire for every stored state, new or replaced, after the map is updated.
    notifyIfValid(newState)
  }

  /**
   * Returns the first key whose state has an equal value, or -1. Two null values count as equal.
   */
  private fun findViewIdFor(map: Map<Int, FieldState>, state: FieldState): Int {
    for ((key, value) in map) {
      if (state.value == value.value) {
        return key
      }
    }
    return -1
  }

  private fun notifyIfValid(state: FieldState) {
    if (state.isValid) {
      notifyValidListeners(state)
    }
  }

  private fun notifyCardNumberState(state: FieldState) {
    if (state.isCardNumber) {
      // The incoming card-number state is reported directly.
      notifyCardNumberListeners(state)
    }
  }

  private fun dispatchData(state: FieldState) {
    if (state.isComplete == true) {
      val data = state.toFieldData()
      dataListeners.forEach { listener -> listener.onData(data) }
    }
  }

  private fun notifyValidListeners(value: FieldState) =
    listeners.forEach { listener -> listener.onValid(value) }

  private fun notifyCardNumberListeners(value: FieldState) =
    listeners.forEach { listener -> listener.onCardNumberChanged(value) }
}
