/*
 * Robolectric tests of ConsentManager on the application context. A choice written through one
 * instance is seen by another instance and by new ones. It is visible through the observe methods
 * and the boolean queries alike.
 */
package app.consent

import android.app.Application
import consent.ConsentState
import consent.ConsentState2
import consent.ConsentType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConsentManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun consentIsUnknownUntilSetAndAWriteReachesEveryManager() = runBlocking {
        val writer = ConsentManager(app)
        val reader = ConsentManager(app)
        // Before any write, Marketing is Unknown and shouldTrack answers false.
        assertEquals(ConsentState2(ConsentType.Marketing, ConsentState.Unknown), reader.observeState(ConsentType.Marketing).first())
        assertFalse(reader.shouldTrack())

        // optedIn = true is stored as Granted. reader is never called here, so it has to pick up
        // what writer saved.
        writer.setConsent(ConsentType.Marketing, optedIn = true)

        assertTrue(reader.hasMarketingConsent())
        assertEquals(ConsentState.Granted, reader.observe(ConsentType.Marketing).first().state)
        // Writing one consent type leaves the other types Unknown.
        assertEquals(ConsentState.Unknown, reader.observeConsent(ConsentType.Advertising).first().state)
    }

    @Test
    fun denyingIsStoredAsDeniedAndUnknownClearsTheChoice() = runBlocking {
        val manager = ConsentManager(app)
        // optedIn = false is stored as Denied, not Unknown, and a new manager reads it back.
        manager.setConsent(ConsentType.Functional, optedIn = false)
        assertEquals(ConsentState.Denied, ConsentManager(app).observeConsent(ConsentType.Functional).first().state)

        manager.setConsent(ConsentType.Advertising, optedIn = true)
        // Setting Unknown after a grant clears the choice, after which isGranted answers false.
        manager.setConsent(ConsentType.Advertising, ConsentState.Unknown)

        assertEquals(ConsentState.Unknown, ConsentManager(app).observeConsent(ConsentType.Advertising).first().state)
        assertFalse(manager.isGranted(ConsentType.Advertising))
    }
}
