/*
 * Exercises the messaging service the way Firebase does, by calling onMessageReceived and
 * onNewToken directly on an instance Robolectric has built and created. Results are read back from
 * the shadow NotificationManager's list of posted notifications. The first test sends three
 * payloads in a fixed order to the same list: a support chat payload, a notification payload and a
 * Braze payload. So each later check sees everything the earlier ones posted. The other tests
 * cover an unrecognised colour name and a refreshed token reaching both the push pipeline and the
 * application.
 */
package com.main.mirobex.data.source.manager

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import co.lorbemex.android.waitFor
import com.google.firebase.messaging.RemoteMessage
import com.main.mirobex.MiroBexApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.Core
import start.AppRunner

// Firebase delivers messages and new tokens by calling the manifest's messaging service.
// Braze shows its own pushes (`_ab`).
@RunWith(AppRunner::class)
class MiroBexFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * create() runs the service's onCreate before any test calls it, so setup done there is in
     * place when the first message arrives.
     */
    private val service = Robolectric.buildService(MiroBexFirebaseMessagingService::class.java).create().get()
    /**
     * Declared as a getter so each read takes a fresh snapshot; counts therefore include
     * everything posted since the test began.
     */
    private val notifications get() =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * Every pair becomes a string extra in the Bundle the RemoteMessage wraps; later duplicate
     * keys overwrite earlier ones.
     */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } })

    @Test
    fun aMessageIsShownUnlessSupportClaimsIt() {
        // A payload carrying the support chat type must post nothing, so the count stays at 0.
        service.onMessageReceived(message("ujet_noti_type" to "chat_message", "chat_id" to "7"))
        assertEquals(0, notifications.size)

        service.onMessageReceived(
            message("google.message_id" to "m-1", "gcm.n.e" to "1", "gcm.n.title" to "Order", "gcm.n.body" to "On its way"),
        )
        // single() fails on zero or several notifications, so together with the zero check above
        // it pins exactly one post for the notification payload.
        val shown = shadowOf(notifications.single())
        assertEquals("Order", shown.contentTitle)
        assertEquals("On its way", shown.contentText)

        // Polled with waitFor instead of read once, and found by title rather than with single(),
        // because the earlier "Order" notification is still in the list.
        service.onMessageReceived(message("_ab" to "true", "t" to "Sale", "a" to "Half price"))
        val braze = waitFor { notifications.find { shadowOf(it).contentTitle == "Sale" } }
        assertNotNull(braze.smallIcon) // a device refuses a notification without one
    }

    @Test
    fun aMessageWithAColourNameAndroidDoesNotKnowIsStillShown() {
        // The only requirement is that the notification is still posted with its body when the
        // colour value is a name the platform does not recognise.
        service.onMessageReceived(
            message("google.message_id" to "m-2", "gcm.n.e" to "1", "gcm.n.title" to "Order", "gcm.n.body" to "Ready", "gcm.n.color" to "orange"),
        )
        assertEquals("Ready", shadowOf(notifications.single()).contentText)
    }

    @Test
    fun aNewTokenReachesThePipelineAndSupport() {
        service.onNewToken("tok-new")
        // The same token must appear in both places: the push pipeline's last token and the
        // application's push-token callback.
        assertEquals("tok-new", Core.lastToken)
        assertEquals("tok-new", (app as MiroBexApplication).onRequestPushToken())
    }
}
