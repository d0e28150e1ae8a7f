package app.buttonmerchant

import app.payment.auth.AuthClient

/** The attribution client under the name the startup tasks use; the component hands them the AuthClient. */
typealias ButtonManager = AuthClient
