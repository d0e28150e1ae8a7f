/*
 * Returns whatever FCM token FcmTokenManager holds at the time, which may be null.
 */
package com.mirobex.features.ujet.domain

class HandleUJetPushNotification(private val fcmTokenManager: FcmTokenManager) {

    fun execute(): String? {
        return fcmTokenManager.token
    }

    operator fun invoke(): String? = execute()
}
