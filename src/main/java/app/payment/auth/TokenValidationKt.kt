/*
 * Provides checkToken, which returns the given token unchanged.
 */
package app.payment.auth

internal fun checkToken(token: String): String {
    return token
}
