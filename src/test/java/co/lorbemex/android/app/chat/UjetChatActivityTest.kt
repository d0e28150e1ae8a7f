/*
 * Runs the chat channel end to end under Robolectric against an in-process SupportServer. Each
 * test starts the SDK and starts UjetChatService for menu 1, then hands the recorded service
 * intent to a Robolectric service controller. It registers that service's binder so the chat
 * screen can bind to it, and builds the UjetChatActivity that the service starts. The tests act on
 * the screen's views, then read what the server recorded (chats, messages, media, uploads) through
 * server.state and ChatEndpoints, polling with waitFor because the SDK answers asynchronously. The
 * order of start, bind, startCommand and activity build differs between the normal and the
 * after-hours tests. PickedMedia and GoneMedia act as document providers: the first returns one
 * row describing a real file, the second returns none.
 */
package co.lorbemex.android.app.chat

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import co.lorbemex.android.AfterHoursView
import co.lorbemex.android.asSubMenus
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.android.startSdk
import co.lorbemex.android.reportRunning
import co.lorbemex.android.waitFor
import co.lorbemex.server.ChatEndpoints
import co.lorbemex.server.SupportServer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The chat channel starts the chat service and its screen; messages go both ways. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class UjetChatActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as SupportTestApp

    /** The channel menu's chat for menu 1, a sub-menu (ChannelFragment.onMenuIdSelected), up to the chat screen. */
    private fun startChat(server: SupportServer): Triple<UjetChatActivity, UjetChatService, Int> {
        // Called before startSdk, so the server already holds the changed menus when the SDK
        // starts against it.
        asSubMenus(server)
        startSdk(app, server)
        // Under Robolectric this start is only recorded, not run, so the test takes the recorded
        // intent next and drives the service itself.
        UjetChatService.start(app, 1)
        val serviceIntent = shadowOf(app).nextStartedService
        assertEquals(UjetChatService::class.java.name, serviceIntent.component?.className)
        // The device lists the started service as running, and binds the screen to it.
        val component = ComponentName(app, UjetChatService::class.java)
        reportRunning(app, UjetChatService::class.java)
        // create() runs only onCreate; onStartCommand waits for startCommand below, so the binder
        // is registered before the service does any work.
        val controller = Robolectric.buildService(UjetChatService::class.java, serviceIntent).create()
        // Registers this instance's own binder for the component, so a bindService call from the
        // chat screen reaches this service object.
        shadowOf(app).setComponentNameAndServiceForBindService(component, controller.get().onBind(serviceIntent))
        // Runs onStartCommand with the intent given to buildService (flags 0, startId 1); the
        // service starts the chat screen from there, and the next line takes that recorded start.
        controller.startCommand(0, 1)
        val screen = shadowOf(app).nextStartedActivity
        assertEquals(UjetChatActivity::class.java.name, screen.component?.className)
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views exist and it has bound to the service.
        val activity = Robolectric.buildActivity(UjetChatActivity::class.java, screen).setup().get()
        // The chat is created on the server asynchronously; waitFor polls until the first chats
        // record exists. Its id is the chat id that the ChatEndpoints helpers are keyed by.
        val chat = waitFor { server.state.records("chats").firstOrNull() }
        return Triple(activity, controller.get(), chat.get("id").asInt)
    }

    /**
     * Collects the text of every TextView under view, depth first in child order; an EditText
     * counts because it is a TextView. Views that are neither a TextView nor a ViewGroup add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Only the key-down of Enter is dispatched, with no key-up, so the field must act on that
     * event alone for a message to go out.
     */
    private fun pressEnter(field: EditText) {
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    /** Picks [uri] from the device's document picker through the chat's photo button; the picker's intent. */
    private fun pickFromLibrary(activity: UjetChatActivity, uri: String): Intent {
        // Gives an image ACTION_GET_CONTENT intent an activity to resolve to, so the chat's
        // library choice has a picker to start.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.documentsui"; name = "Picker" } })
        activity.findViewById<View>(R.id.photo_button).performClick()
        // The photo button opens a dialog fragment tagged MediaSourceDialogFragment; waitFor
        // returns its Dialog once it has one, which holds the library button.
        val dialog = waitFor { (activity.supportFragmentManager.findFragmentByTag("MediaSourceDialogFragment") as? DialogFragment)?.dialog }
        dialog.findViewById<View>(R.id.select_library).performClick()
        // The library choice starts an activity for result; Robolectric records it instead of
        // running a picker, and receiveResult feeds back RESULT_OK with uri as data, as if the
        // item had been picked.
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(uri)))
        return pick.intent
    }

    /**
     * Only messages whose author starts with end_user count, which leaves out the agent's messages
     * from agentSays; the result is each body string in the order ChatEndpoints.messages gives
     * them.
     */
    private fun sentBodies(server: SupportServer, chatId: Int) =
        ChatEndpoints.messages(server, chatId).filter { it.get("author").asString.startsWith("end_user") }
            .map { it.get("body").asString }

    @Test
    fun agentAndEndUserMessagesGoBothWays() = SupportServer().use { server ->
        val (activity, _, chatId) = startChat(server)
        ChatEndpoints.assignAgent(server, chatId)
        ChatEndpoints.agentSays(server, chatId, "Hi, I am Alex. How can I help?")
        val list = activity.findViewById<View>(R.id.chat_list)
        // Waits until some TextView in the chat list shows the agent's message; this wait is the
        // check that the agent's side reached the screen.
        waitFor { texts(list).firstOrNull { it.contains("How can I help?") } }

        val field = activity.findViewById<EditText>(R.id.message_edit_text)
        field.setText("My parcel is late")
        pressEnter(field)
        // Compared with contains rather than equality, because the stored body can carry more than
        // the typed text, as the JSON body in the photo test shows.
        val body = waitFor { sentBodies(server, chatId).firstOrNull() }
        assert(body.contains("My parcel is late")) { body }
    }

    @Test
    fun anEmptyMessageIsNotSent() = SupportServer().use { server ->
        val (activity, service, chatId) = startChat(server)
        ChatEndpoints.assignAgent(server, chatId)
        // Waits for the service to report itself enabled after the agent is assigned, so that a
        // message missing from the server comes from the empty text being refused, not from the
        // chat not being ready.
        waitFor { service.isEnabled.takeIf { it } }
        val field = activity.findViewById<EditText>(R.id.message_edit_text)
        // The empty text is pressed first, then Hello; had the empty press been sent, the server
        // would hold two end-user bodies.
        field.setText("")
        pressEnter(field)
        field.setText("Hello")
        pressEnter(field)
        val bodies = waitFor { sentBodies(server, chatId).takeIf { it.isNotEmpty() } }
        // waitFor returns once at least one body exists; a count of exactly one means the empty
        // press sent nothing.
        assertEquals(1, bodies.size)
    }

    /** A photo picked from the gallery is uploaded to the chat and sent as a chat message. */
    @Test
    fun aPickedPhotoIsUploadedAndSent() = SupportServer().use { server ->
        val (activity, service, chatId) = startChat(server)
        ChatEndpoints.assignAgent(server, chatId)
        waitFor { service.isEnabled.takeIf { it } }
        // A real 64x48 JPEG in the cache directory, so the upload has bytes to send; PickedMedia
        // reports this file's path and length.
        val photo = File(app.cacheDir, "parcel.jpg").apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        Robolectric.setupContentProvider(PickedMedia::class.java, "picker")
        val pick = pickFromLibrary(activity, "content://picker${photo.path}")
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)

        // The media record ties the photo to this chat through comm_id.
        val media = waitFor { server.state.records("media").firstOrNull() }
        assertEquals("photo", media.get("type").asString)
        assertEquals(chatId, media.get("comm_id").asInt)
        // Exactly one upload, holding more than zero bytes.
        assert(server.state.records("uploads").single().get("bytes").asInt > 0)
        // The photo's chat message is an end-user body that mentions photo; it must name the same
        // media_id as the media record, which links the message to the upload.
        val sent = waitFor { sentBodies(server, chatId).firstOrNull { it.contains("photo") } }
        assert(sent.contains("\"media_id\":${media.get("media_id").asInt}")) { sent }
    }

    /** A picked item its provider no longer has is not sent: the end user is told and the chat goes on. */
    @Test
    fun aPickedItemThatIsGoneIsNotSent() = SupportServer().use { server ->
        val (activity, service, chatId) = startChat(server)
        ChatEndpoints.assignAgent(server, chatId)
        waitFor { service.isEnabled.takeIf { it } }
        Robolectric.setupContentProvider(GoneMedia::class.java, "gone")
        pickFromLibrary(activity, "content://gone/images/7")

        // Waits until the source dialog has been removed, then checks for the error toast and that
        // no media record was created.
        waitFor { (activity.supportFragmentManager.findFragmentByTag("MediaSourceDialogFragment") == null).takeIf { it } }
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.ujet_video_select_error_android)))
        assertTrue(server.state.records("media").isEmpty())
    }

    /** The chat screen brought back for a chat that started fine shows no earlier refusal. */
    @Test
    fun aChatScreenBroughtBackWithoutARefusalShowsNone() = SupportServer().use { server ->
        startSdk(app, server)
        // The text shown when a chat fails to connect; error_code 500 in the launch intent makes
        // the new screen show it.
        val refusal = app.getString(R.string.ujet_error_chat_connect_fail_android)
        val screen = Robolectric.buildActivity(UjetChatActivity::class.java,
            Intent(app, UjetChatActivity::class.java).putExtra("error_code", 500)).setup()
        waitFor { ShadowToast.showedToast(refusal).takeIf { it } }
        // Clears the toasts recorded so far, so the check after newIntent sees only what the new
        // intent causes.
        ShadowToast.reset()

        // Delivers a plain intent without error_code to the same screen instance, as bringing the
        // screen back to the front would.
        screen.newIntent(Intent(app, UjetChatActivity::class.java))
        // Waits for the ChatFragment's view, so the screen has handled the new intent before the
        // toast check.
        waitFor { screen.get().supportFragmentManager.findFragmentByTag("ChatFragment")?.view }
        assertFalse(ShadowToast.showedToast(refusal))
    }

    /** A chat the server refuses after hours shows the after-hours notice, whose button starts a new chat. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the notice's text is measured as on a device
    fun aChatRefusedAfterHoursShowsTheAfterHoursNotice() = SupportServer().use { server ->
        server.state.menus.get(0).asJsonObject.apply {
            // Marks menu 1's chat channel as deflected for after_hours, and gives the menu an
            // after-hours message for the SDK to read from the server.
            getAsJsonObject("channels").getAsJsonObject("chat").addProperty("deflected", true)
            getAsJsonObject("channels").getAsJsonObject("chat").addProperty("deflected_reason", "after_hours")
            add("settings", JsonParser.parseString("""[{"after_hours":{"message":{"enabled":true,"text":"Our team is back at 9am; leave us a message and we will answer it first thing."}}}]"""))
        }
        startSdk(app, server)
        UjetChatService.start(app, 1)
        val serviceIntent = shadowOf(app).nextStartedService
        val component = ComponentName(app, UjetChatService::class.java)
        reportRunning(app, UjetChatService::class.java)
        val controller = Robolectric.buildService(UjetChatService::class.java, serviceIntent).create()
        shadowOf(app).setComponentNameAndServiceForBindService(component, controller.get().onBind(serviceIntent))
        // The chat screen is bound before the chat is asked for, as the service opens it first.
        val activity = Robolectric.buildActivity(UjetChatActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Only now does the service ask for the chat; the refusal puts the after-hours notice in
        // the footer.
        controller.startCommand(0, 1)

        // The notice is the footer container's first child; waitFor keeps polling while that child
        // is absent or is some other view.
        val notice = waitFor { activity.findViewById<ViewGroup>(R.id.chat_footer_container).getChildAt(0) as? AfterHoursView }
        assertEquals("Our team is back at 9am; leave us a message and we will answer it first thing.", notice.findViewById<TextView>(R.id.after_hours_message).text.toString())
        // The text leaves the button room for its label on one line.
        val restart = notice.findViewById<TextView>(R.id.restart_button)
        // layout stays null until the button has been measured and laid out, so waitFor polls for
        // it; a lineCount of 1 means the label did not wrap.
        assertEquals(1, waitFor { restart.layout }.lineCount)
        restart.performClick()
        // generateSequence stops at the first null, so this drains every service start recorded
        // since the last read and keeps the most recent, which is the new chat's.
        val newChat = generateSequence { shadowOf(app).nextStartedService }.last()
        assertEquals(UjetChatService::class.java.name, newChat.component?.className)
        // A menu_id of 1 shows the new chat is for the same menu; the default of 0 would mean the
        // extra is missing.
        assertEquals(1, newChat.getIntExtra("menu_id", 0))
    }

    /** Once the team is back, the new chat the after-hours notice asks for is created once. */
    @Test
    fun aChatAskedForAgainIsCreatedOnce() = SupportServer().use { server ->
        val chatChannel = server.state.menus.get(0).asJsonObject.getAsJsonObject("channels").getAsJsonObject("chat")
        // The first request for a chat is deflected for after_hours, so the notice and its restart
        // button appear.
        chatChannel.addProperty("deflected", true)
        chatChannel.addProperty("deflected_reason", "after_hours")
        startSdk(app, server)
        UjetChatService.start(app, 1)
        val serviceIntent = shadowOf(app).nextStartedService
        reportRunning(app, UjetChatService::class.java)
        val controller = Robolectric.buildService(UjetChatService::class.java, serviceIntent).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, UjetChatService::class.java), controller.get().onBind(serviceIntent))
        val activity = Robolectric.buildActivity(UjetChatActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        controller.startCommand(0, 1)
        val notice = waitFor { activity.findViewById<ViewGroup>(R.id.chat_footer_container).getChildAt(0) as? AfterHoursView }

        // The team is back: the notice's button asks the same service for a chat again.
        chatChannel.remove("deflected_reason")
        // Clearing the deflection on the same JSON object changes what the server returns for the
        // next request.
        chatChannel.addProperty("deflected", false)
        notice.findViewById<TextView>(R.id.restart_button).performClick()
        // withIntent gives the restart's last recorded intent to the same controller, and
        // startCommand with startId 2 runs it on the same service instance, as the platform does
        // for a service that is already running.
        controller.withIntent(generateSequence { shadowOf(app).nextStartedService }.last()).startCommand(0, 2)
        // Non-null once the service's chat controller holds a chat; its id is the one the SDK goes
        // on to fetch.
        val chat = waitFor { controller.get().chatController?.chat }
        // Waits for a GET of that chat by id, so the count below is taken after the SDK has acted
        // on the chat.
        waitFor { server.requests.firstOrNull { it.startsWith("GET /api/v2/chats/${chat.id}") } }
        // After both starts the server holds a single chat record.
        assertEquals(1, server.state.records("chats").size)
    }
}

/** The device's media provider as the system picker hands a picked file out: its path, size and type. */
class PickedMedia : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        val file = File(uri.path!!)
        return MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE))
            .apply { addRow(arrayOf<Any>(file.path, file.length(), getType(uri))) }
    }
    override fun getType(uri: Uri) = "image/jpeg"
    /**
     * Writes are not supported: insert returns no URI, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** The device's media provider after the picked item is gone: it finds no row for it. */
class GoneMedia : ContentProvider() {
    override fun onCreate() = true
    /**
     * The same three columns as PickedMedia but no rows, so any read finds the cursor empty.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE))
    override fun getType(uri: Uri) = "image/jpeg"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
