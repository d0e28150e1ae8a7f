/*
 * Dagger factories for the Datadog tracking decorator and listener: get() builds a new instance on
 * each call, and the static create() returns a new factory.
 */
package tracking

import dagger.internal.Factory

class TrackingDecoratorFactory : Factory<DatadogTrackingDecorator> {
    override fun get() = DatadogTrackingDecorator()

    companion object {
        @JvmStatic
        fun create() = TrackingDecoratorFactory()
    }
}

class TrackingListenerFactory : Factory<DatadogTrackingListener> {
    override fun get() = DatadogTrackingListener()

    companion object {
        @JvmStatic
        fun create() = TrackingListenerFactory()
    }
}
