/*
 * Follows one voice call through the SDK's public status, disconnect and event APIs. The event
 * listener is registered before startSdk. The status is None until a call is placed and its
 * service reported running, and InVoiceCall after that. Ujet.disconnect ends the call, which the
 * support server records as failed. The listener hears SessionEnded, with SessionCreated as its
 * first event.
 */
package co.lorbemex.android

import co.lorbemex.android.service.UjetCallService
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.atomic.AtomicBoolean

/** The host app asks for the status, ends the running call and hears the session's events. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class UjetSessionTest {
    private val app get() = RuntimeEnvironment.getApplication() as SupportTestApp

    @Test
    fun disconnectEndsTheRunningCallAndTheHostHearsOfTheSession() = SupportServer().use { server ->
        val events = ArrayList<UjetEventType>()
        Ujet.setUjetEventNotificationListener { type, _ -> synchronized(events) { events.add(type) } }
        startSdk(app, server)
        assertEquals(UjetStatus.None, Ujet.getStatus())

        // A voice call from the channel menu, as UjetCallServiceTest places it.
        placeVoipCall(app)
        waitFor { synchronized(events) { events.takeIf { UjetEventType.SessionCreated in it } } }
        // The status is read only after the call service is reported as running.
        reportRunning(app, UjetCallService::class.java)
        assertEquals(UjetStatus.InVoiceCall, Ujet.getStatus())

        val finished = AtomicBoolean()
        Ujet.disconnect { finished.set(true) }
        waitFor { finished.get().takeIf { it } }
        // A call ended through disconnect is stored with status failed. single() also checks that
        // exactly one call was created.
        assertEquals("failed", CallEndpoints.calls(server).single().get("status").asString)
        waitFor { synchronized(events) { events.takeIf { UjetEventType.SessionEnded in it } } }
        // first() being SessionCreated shows that no other event came before the session was
        // created.
        assertEquals(UjetEventType.SessionCreated, synchronized(events) { events.first() })
    }
}
