/*
 * Exposes PaymentClient.getInstance() as an App extension property; the getter runs again on each
 * access.
 */
package app.extensions

import client.PaymentClient

val App.sharedInstance: PaymentClient
    get() = PaymentClient.getInstance()
