package storage

import fieldstate.FieldData
import fieldstate.FieldState
import viewstate.ViewStateListener

/**
 * Decides whether a state may be stored.
 */
fun interface Validator<T> {
    fun validate(state: T): Boolean
}

/**
 * Holds the latest state of each field, keyed by K.
 */
interface FieldStateStore<K, V> {
    fun getAllStates(): Collection<V>
    fun clear()
}

/**
 * Hands out the listener that input views report their state changes to.
 */
interface FieldStateProvider {
    fun getViewStateListener(): ViewStateListener
}

interface FieldStateListener {
    fun onValid(state: FieldState)
    fun onCardNumberChanged(state: FieldState)
}

fun interface DataListener {
    fun onData(data: FieldData)
}
