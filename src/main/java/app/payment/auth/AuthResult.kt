/*
 * Models an auth outcome as either a success holding an optional Intent or a failure holding its
 * cause.
 */
package app.payment.auth

import android.content.Intent

sealed class AuthResult {
    data class Success(val intent: Intent?) : AuthResult()
    class Failure(val exception: Throwable) : AuthResult()
}
