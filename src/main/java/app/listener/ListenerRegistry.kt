/*
 * Keeps one-shot callback registrations keyed by a random UUID and fans a single success or
 * failure result out to them. Subclasses supply an inner listener through createListener, and
 * initialize passes it to attach. Each registration removes itself from the shared map before
 * running its callback, so it fires once per addListener.
 */
package app.listener

import java.util.LinkedHashMap
import java.util.UUID

abstract class ListenerRegistry<LISTENER, SUCCESS, FAILURE> : Initializable {

    /**
     * Insertion order is kept, so callbacks run in the order they were added; re-adding a
     * registration keeps its first position.
     */
    val listeners = LinkedHashMap<String, Registration<LISTENER, SUCCESS, FAILURE>>()

    fun addListener(listener: Registration<LISTENER, SUCCESS, FAILURE>) {
        listeners[listener.key] = listener
    }

    fun removeListener(listener: Registration<LISTENER, SUCCESS, FAILURE>) {
        removeListenerByKey(listener.key)
    }

    fun removeListenerByKey(key: String) {
        listeners.remove(key)
    }

    // Iterate over a copy, since each registration removes itself when notified
    fun notifySuccess(result: SUCCESS) {
        listeners.values.toList().forEach {
            it.succeed(result)
        }
    }

    fun notifyFailure(failure: FAILURE) {
        listeners.values.toList().forEach {
            it.fail(failure)
        }
    }

    protected abstract fun createListener(): LISTENER

    protected abstract fun attach(innerListener: LISTENER)

    var initialized = false
        private set

    override fun initialize() {
        val innerListener = createListener()
        attach(innerListener)
        // Set only after attach returns, so an attach that throws leaves this false.
        initialized = true
    }

    class Registration<LISTENER, SUCCESS, FAILURE>(
        private val wrapper: ListenerRegistry<LISTENER, SUCCESS, FAILURE>,
        private val onSuccess: (SUCCESS) -> Unit,
        private val onFailure: (FAILURE) -> Unit
    ) {
        internal val key: String = UUID.randomUUID().toString()

        fun succeed(result: SUCCESS) {
            wrapper.listeners.remove(key)
            onSuccess.invoke(result)
        }

        fun fail(failure: FAILURE) {
            wrapper.listeners.remove(key)
            onFailure.invoke(failure)
        }
    }

}
