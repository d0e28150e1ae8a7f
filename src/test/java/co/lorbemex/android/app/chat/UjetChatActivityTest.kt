package co.lorbemex.android.app.chat

import android.app.ActivityManager
import android.content.ComponentName
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.android.startSdk
import co.lorbemex.android.waitFor
import co.lorbemex.server.ChatEndpoints
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 65: the chat channel starts the chat service and its screen; messages go both ways. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class UjetChatActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as SupportTestApp

    /** The channel menu's chat for menu 1 (ChannelFragment.onMenuIdSelected), up to the chat screen. */
    private fun startChat(server: SupportServer): Triple<UjetChatActivity, UjetChatService, Int> {
        startSdk(app, server)
        UjetChatService.start(app, 1)
        val serviceIntent = shadowOf(app).nextStartedService
        assertEquals(UjetChatService::class.java.name, serviceIntent.component?.className)
        // The device lists the started service as running, and binds the screen to it.
        val component = ComponentName(app, UjetChatService::class.java)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { service = component }))
        val controller = Robolectric.buildService(UjetChatService::class.java, serviceIntent).create()
        shadowOf(app).setComponentNameAndServiceForBindService(component, controller.get().onBind(serviceIntent))
        controller.startCommand(0, 1)
        val screen = shadowOf(app).nextStartedActivity
        assertEquals(UjetChatActivity::class.java.name, screen.component?.className)
        val activity = Robolectric.buildActivity(UjetChatActivity::class.java, screen).setup().get()
        val chat = waitFor { server.state.records("chats").firstOrNull() }
        return Triple(activity, controller.get(), chat.get("id").asInt)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun pressEnter(field: EditText) {
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    private fun sentBodies(server: SupportServer, chatId: Int) =
        ChatEndpoints.messages(server, chatId).filter { it.get("author").asString.startsWith("end_user") }
            .map { it.get("body").asString }

    @Test
    fun agentAndEndUserMessagesGoBothWays() = SupportServer().use { server ->
        val (activity, _, chatId) = startChat(server)
        ChatEndpoints.assignAgent(server, chatId)
        ChatEndpoints.agentSays(server, chatId, "Hi, I am Alex. How can I help?")
        val list = activity.findViewById<View>(R.id.chat_list)
        waitFor { texts(list).firstOrNull { it.contains("How can I help?") } }

        val field = activity.findViewById<EditText>(R.id.message_edit_text)
        field.setText("My parcel is late")
        pressEnter(field)
        val body = waitFor { sentBodies(server, chatId).firstOrNull() }
        assert(body.contains("My parcel is late")) { body }
    }

    @Test
    fun anEmptyMessageIsNotSent() = SupportServer().use { server ->
        val (activity, service, chatId) = startChat(server)
        ChatEndpoints.assignAgent(server, chatId)
        waitFor { service.isEnabled.takeIf { it } }
        val field = activity.findViewById<EditText>(R.id.message_edit_text)
        field.setText("")
        pressEnter(field)
        field.setText("Hello")
        pressEnter(field)
        val bodies = waitFor { sentBodies(server, chatId).takeIf { it.isNotEmpty() } }
        assertEquals(1, bodies.size)
    }
}
