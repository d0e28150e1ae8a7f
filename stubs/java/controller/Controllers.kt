// Stand-in for Snap Kit's login controllers (Snap Kit is not served): the main-thread state
// controller, the auth and login state around it, and the login controller that logs login
// events.
package controller

import android.os.Handler
import auth.AuthClient
import com.snapchat.kit.sdk.login.networking.CanvasApiClient
import com.snapchat.kit.sdk.login.networking.LoginClient
import dagger.internal.Factory
import event.LoginEventParams
import javax.inject.Provider
import store.SessionStore

class StateController(val handler: Handler)

class LoginStateController(val stateController: StateController)

class AuthStateController(val stateController: StateController) : AuthClient {
    private val callbacks = LinkedHashSet<AuthClient.AuthCallback>()

    override fun register(callback: AuthClient.AuthCallback) {
        callbacks.add(callback)
    }

    override fun unregister(callback: AuthClient.AuthCallback) {
        callbacks.remove(callback)
    }
}

class LoginController(val loginClient: LoginClient, val canvasApiClient: CanvasApiClient, val sessionStore: SessionStore) {
    fun log(name: String, params: LoginEventParams) {
        sessionStore.record(name, params)
    }
}

object RxModule_SchedulerFactory {
    @JvmStatic
    fun create(handler: Provider<Handler>): Factory<StateController> = Factory { StateController(handler.get()) }
}

object LoginControllerFactory {
    @JvmStatic
    fun create(
        loginClient: Provider<LoginClient>,
        canvasApiClient: Provider<CanvasApiClient>,
        sessionStore: Provider<SessionStore>,
    ): Factory<LoginController> = Factory { LoginController(loginClient.get(), canvasApiClient.get(), sessionStore.get()) }
}
