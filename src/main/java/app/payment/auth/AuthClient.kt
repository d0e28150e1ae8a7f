/*
 * Contract for an auth client whose suspending calls process an activity result Intent and return
 * a nullable AuthResult, alongside access to the token.
 */
package app.payment.auth

import android.app.Activity
import android.content.Intent

interface AuthClient {

    fun setAppId(appId: String)

    suspend fun handleResult(
        activity: Activity,
        intent: Intent
    )

    suspend fun fetchAuthResult(): AuthResult?

    fun getToken(): String?

    fun clear()
}
