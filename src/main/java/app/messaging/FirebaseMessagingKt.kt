/*
 * Adds a `messaging` property to `Firebase` that returns `FirebaseMessaging.getInstance()`.
 */
package app.messaging

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.ktx.Firebase

val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
