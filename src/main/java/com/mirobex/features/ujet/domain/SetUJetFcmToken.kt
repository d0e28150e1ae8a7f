/*
 * Overwrites the FCM token held by FcmTokenManager, even when the new value is null.
 */
package com.mirobex.features.ujet.domain

class SetUJetFcmToken(private val fcmTokenManager: FcmTokenManager) {

    fun execute(token: String?) {
        fcmTokenManager.token = token
    }

    operator fun invoke(token: String?) = execute(token)
}
