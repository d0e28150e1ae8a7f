package app.messaging

import com.google.firebase.messaging.FirebaseMessaging
import app.extensions.a_2

/**
 * The receiver is not read; every access returns FirebaseMessaging.getInstance().
 */
val a_2.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
