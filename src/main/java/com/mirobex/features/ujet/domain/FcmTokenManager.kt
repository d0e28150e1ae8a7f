/*
 * Holds the latest FCM token, which can also be set directly by other classes.
 */
package com.mirobex.features.ujet.domain

import com.google.firebase.messaging.FirebaseMessaging

class FcmTokenManager(private val firebaseMessaging: FirebaseMessaging) {

    var token: String? = null

    fun updateToken() {
        val task = firebaseMessaging.token
        // Only a successful task updates the token, so it keeps its previous value until then or
        // if the task fails.
        task.addOnSuccessListener { token = it }
    }
}
