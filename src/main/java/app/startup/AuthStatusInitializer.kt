/*
 * Keeps the session tracker's user identity in step with login state. initialize launches a
 * coroutine in the application scope that collects every auth state emitted. It syncs the identity
 * on LoggedIn and clears it on LoggedOut, and collection lasts as long as that scope.
 */
package app.startup

import analytics.lifecycle.SessionTracker
import android.content.Context
import app.auth.AuthRepository
import app.auth.AuthState
import app.coroutines.applicationScope
import com.main.mirobex.MiroBexApplication.ApplicationInitializer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class AuthStatusInitializer(
    private val authRepository: AuthRepository,
    private val dataDogListener: SessionTracker,
) : ApplicationInitializer {
    override fun initialize(context: Context) {
        with(context.applicationScope) {
            launch {
                authRepository.observeState().onEach {
                    when (it) {
                        is AuthState.LoggedIn -> enableDataDog()
                        AuthState.LoggedOut -> disableDataDog()
                    }
                }.collect()
            }
        }
    }

    /**
     * This runs again on each LoggedIn emission, so the identity is re-synced every time.
     */
    private fun enableDataDog() {
        dataDogListener.syncUserIdentity()
    }

    private fun disableDataDog() {
        dataDogListener.clearUserIdentity()
    }
}
