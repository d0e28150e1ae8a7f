package co.lorbemex.android.service

import android.app.NotificationManager
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.startSdk
import co.lorbemex.android.waitFor
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class)
class UjetCallServiceTest {
    private val app get() = RuntimeEnvironment.getApplication() as SupportTestApp

    @Test
    fun voipCallIsPlacedInTheQueueWithItsOngoingNotification() {
        SupportServer().use { server ->
            startSdk(app, server)
            // The channel menu's voice call (ChannelFragment.startCallForMenu).
            UjetCallService.start(app, 1, null, false)
            val service = Robolectric.buildService(UjetCallService::class.java, shadowOf(app).nextStartedService)
                .create().startCommand(0, 1).get()
            val call = waitFor { CallEndpoints.calls(server).firstOrNull() }
            assertEquals("queued", call.get("status").asString)
            assertEquals("app_instant_call", call.getAsJsonObject("request").getAsJsonObject("call").get("type").asString)
            assertEquals(1, call.getAsJsonObject("selected_menu").get("id").asInt)

            val ongoing = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
            assertEquals(2, ongoing.actions.size)
            assertNotNull(service.callController)
        }
    }
}
