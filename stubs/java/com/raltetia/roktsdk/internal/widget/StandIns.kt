// Stand-in for internal classes of the Rokt placement SDK (ad SDK, renamed here; not served) and their Dagger
// factories: plain types, so its bundled Dagger components compile. The factories take whatever the components
// hand them and make a plain object.
package com.raltetia.roktsdk.internal.widget

import com.raltetia.roktsdk.internal.StandInFactory
import com.raltetia.roktsdk.internal.requestutils.CloseRequestHandler
import com.raltetia.roktsdk.internal.requestutils.ExecuteRequestHandler
import com.raltetia.roktsdk.internal.requestutils.InitRequestHandler
import javax.inject.Provider

class ActivityObserver

class ActivityObserver_Factory private constructor() : StandInFactory<ActivityObserver>({ ActivityObserver() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = ActivityObserver_Factory()
    }
}

class ApplicationStateRepository

class ApplicationStateRepository_Factory private constructor() : StandInFactory<ApplicationStateRepository>({ ApplicationStateRepository() }) {
    companion object {
        @JvmStatic
        fun create(vararg dependencies: Provider<*>) = ApplicationStateRepository_Factory()
    }
}


/** The state of one shown placement. */
class PlacementStateBag

/** The SDK's implementation; its component injects the request handlers into it. */
class RoktImplementation {
    var activityObserver: ActivityObserver? = null
    var initRequestHandler: InitRequestHandler? = null
    var executeRequestHandler: ExecuteRequestHandler? = null
    var closeRequestHandler: CloseRequestHandler? = null
    var applicationStateRepository: ApplicationStateRepository? = null
}

object RoktImplementation_MembersInjector {
    @JvmStatic
    fun injectActivityObserver(instance: RoktImplementation, value: ActivityObserver) { instance.activityObserver = value }

    @JvmStatic
    fun injectInitRequestHandler(instance: RoktImplementation, value: InitRequestHandler) { instance.initRequestHandler = value }

    @JvmStatic
    fun injectExecuteRequestHandler(instance: RoktImplementation, value: ExecuteRequestHandler) { instance.executeRequestHandler = value }

    @JvmStatic
    fun injectCloseRequestHandler(instance: RoktImplementation, value: CloseRequestHandler) { instance.closeRequestHandler = value }

    @JvmStatic
    fun injectApplicationStateRepository(instance: RoktImplementation, value: ApplicationStateRepository) { instance.applicationStateRepository = value }
}
