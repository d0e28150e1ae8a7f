/*
 * Implements the auth bridge callbacks by saving or clearing the session in the auth repository.
 * After that it resolves the bridge callback with the matching result mapper.
 */
package reactnative.auth

import app.auth.AuthRepositoryWriter
import app.auth.AuthenticationToken
import app.auth.UserId
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.mirobex.reactnative.auth.AuthModuleDelegate
import com.mirobex.reactnative.auth.AuthParams
import react.promise.PromiseCallback

class AuthModuleImpl(
    context: ReactApplicationContext,
    private val authRepository: AuthRepositoryWriter,
) : AuthModuleContract {

    /**
     * The delegate receives this instance and is what nativeModule exposes to React Native.
     */
    private val moduleDelegate = AuthModuleDelegate(this, context)

    val nativeModule: NativeModule get() = moduleDelegate

    override suspend fun onLogin(params: AuthParams, api: PromiseCallback<LoginResultMapper>) {
        // If validation throws, nothing is saved and api is never resolved.
        val authToken = AuthenticationToken.validateToken(params.token)
        // A missing user id is saved as null.
        val userId = params.userId?.let(UserId::of)?.id
        authRepository.saveSession(authToken, userId)
        api.resolve(LoginResultMapper)
    }

    override suspend fun onLogout(api: PromiseCallback<LogoutResultMapper>) {
        authRepository.clearSession()
        api.resolve(LogoutResultMapper)
    }
}
