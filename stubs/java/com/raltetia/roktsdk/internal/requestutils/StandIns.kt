// Stand-in for internal classes of the Rokt placement SDK (ad SDK, renamed here; not served) and their Dagger
// factories: plain types, so its bundled Dagger components compile. The factories take whatever the components
// hand them and make a plain object.
package com.raltetia.roktsdk.internal.requestutils

import com.raltetia.roktsdk.internal.StandInFactory
import javax.inject.Provider

class CloseRequestHandler

/**
 * In this stub, create takes any providers and ignores them, and get() calls the no-argument
 * constructor. A Dagger-generated factory instead takes one typed provider per constructor
 * dependency and passes their values to the constructor on each get(). The other factories here
 * work the same way.
 */
class CloseRequestHandler_Factory private constructor() : StandInFactory<CloseRequestHandler>({ CloseRequestHandler() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = CloseRequestHandler_Factory()
    }
}

class DiagnosticsRequestHandler

class DiagnosticsRequestHandler_Factory private constructor() : StandInFactory<DiagnosticsRequestHandler>({ DiagnosticsRequestHandler() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = DiagnosticsRequestHandler_Factory()
    }
}

class EventRequestHandler

class EventRequestHandler_Factory private constructor() : StandInFactory<EventRequestHandler>({ EventRequestHandler() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = EventRequestHandler_Factory()
    }
}

class ExecuteRequestHandler

class ExecuteRequestHandler_Factory private constructor() : StandInFactory<ExecuteRequestHandler>({ ExecuteRequestHandler() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = ExecuteRequestHandler_Factory()
    }
}

class InitRequestHandler

class InitRequestHandler_Factory private constructor() : StandInFactory<InitRequestHandler>({ InitRequestHandler() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = InitRequestHandler_Factory()
    }
}

class InitStatus

class InitStatus_Factory private constructor() : StandInFactory<InitStatus>({ InitStatus() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = InitStatus_Factory()
    }
}

class SchedulerProvider

class SchedulerProvider_Factory private constructor() : StandInFactory<SchedulerProvider>({ SchedulerProvider() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = SchedulerProvider_Factory()
    }
}

class SessionHandler

class SessionHandler_Factory private constructor() : StandInFactory<SessionHandler>({ SessionHandler() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = SessionHandler_Factory()
    }
}

class WidgetEventHandler

class WidgetEventHandler_Factory private constructor() : StandInFactory<WidgetEventHandler>({ WidgetEventHandler() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = WidgetEventHandler_Factory()
    }
}


/** Told when a placement view changes. */
interface PlacementViewCallBack
