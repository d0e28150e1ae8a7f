package co.lorbemex.android.service

import android.media.MediaPlayer
import android.os.Looper
import co.lorbemex.android.AudibleMessageClient
import co.lorbemex.android.AudibleMessageStore
import co.lorbemex.android.CallStatus
import co.lorbemex.android.ChatSession
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.startSdk
import co.lorbemex.android.placeVoipCall
import co.lorbemex.android.waitFor
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** A call's audible messages are downloaded from the server and played. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class AudibleMessagesTest {
    private val app get() = RuntimeEnvironment.getApplication() as SupportTestApp

    @Test
    fun theConnectingMessageIsDownloadedAndPlayedBeforeTheCallConnects() {
        SupportServer().use { server ->
            CallEndpoints.recordAudible(server, "call.connecting", "RIFF connecting")
            CallEndpoints.recordAudible(server, "call.waiting", "RIFF waiting")
            // The device's media player: each clip lasts one second; the players made are watched.
            val players = java.util.Collections.synchronizedList(ArrayList<MediaPlayer>())
            ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(1000, 0) }
            ShadowMediaPlayer.setCreateListener { player: MediaPlayer, _: ShadowMediaPlayer -> players.add(player) }
            fun played(source: DataSource) = players.firstOrNull { shadowOf(it).dataSource == source }

            startSdk(app, server)
            // The channel menu's voice call (ChannelFragment.startCallForMenu).
            placeVoipCall(app)
            // The messages play once an agent is assigned, before the call connects.
            val callId = waitFor { CallEndpoints.calls(server).firstOrNull() }.get("id").asInt
            CallEndpoints.agentAnswers(server, callId)

            val connecting = waitFor { app.cacheDir.listFiles()?.firstOrNull { it.name.startsWith("call.connecting") && it.length() > 0 } }
            assertEquals("RIFF connecting", connecting.readText())
            val intro = waitFor { played(DataSource.toDataSource(connecting.absolutePath)) }
            waitFor { shadowOf(intro).state.takeIf { it == ShadowMediaPlayer.State.STARTED } }
            // Once it has played, the waiting message streams from the server and the call connects.
            waitFor { played(DataSource.toDataSource("${server.baseUrl}audible_messages/audio/call.waiting")) }
            waitFor { CallEndpoints.call(server, callId)?.takeIf { it.get("status").asString == "connected" } }
        }
    }

    @Test
    fun aWaitingMessageStillLoadingWhenTheCallConnectsIsNotPlayedInTheCall() {
        SupportServer().use { server ->
            CallEndpoints.recordAudible(server, "call.connecting", "RIFF connecting")
            CallEndpoints.recordAudible(server, "call.waiting", "RIFF waiting")
            // This process still holds the audible messages the previous case's server announced.
            ChatSession.currentInstance = null
            AudibleMessageClient.instanceRef = null
            AudibleMessageStore.instanceRef = null
            val waiting = DataSource.toDataSource("${server.baseUrl}audible_messages/audio/call.waiting")
            // The waiting message's stream takes a minute to load; the downloaded clips are ready at once.
            val players = java.util.Collections.synchronizedList(ArrayList<MediaPlayer>())
            ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(1000, if (it == waiting) 60_000 else 0) }
            ShadowMediaPlayer.setCreateListener { player: MediaPlayer, _: ShadowMediaPlayer -> players.add(player) }

            startSdk(app, server)
            val calling = placeVoipCall(app)
            val callId = waitFor { CallEndpoints.calls(server).firstOrNull() }.get("id").asInt
            CallEndpoints.agentAnswers(server, callId)
            val stream = waitFor { players.firstOrNull { shadowOf(it).dataSource == waiting } }
            waitFor { calling.get().callController?.call?.takeIf { it.callStatus == CallStatus.Connected } }

            // The stream finishes loading during the call.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(stream).state)
        }
    }
}
