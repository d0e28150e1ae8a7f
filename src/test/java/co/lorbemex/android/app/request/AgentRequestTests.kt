/*
 * Tests each kind of agent request made during a call. An abstract base puts the SDK in a VoIP
 * call with its in-call screen bound to UjetCallService, and optionally connects it. Each subclass
 * then has the agent ask for one thing (text, photos, screenshot, video, verification or
 * co-browse) and checks what reaches the server. agentRequests builds the request push through
 * RequestEndpoints and hands it to UjetPushHandler; the SDK shows the request on the call screen,
 * mostly as a dialog fragment tagged with the request type. Tests answer through that dialog,
 * Robolectric's recorded activity starts and results, or shadow biometric and camera state, then
 * poll the server's records with waitFor.
 */
package co.lorbemex.android.app.request

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import co.lorbemex.android.CallStatus
import co.lorbemex.android.R
import co.lorbemex.android.RequestType
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.UjetPushHandler
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.app.call.incall.UjetCallActivity
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.android.startSdk
import co.lorbemex.android.placeVoipCall
import co.lorbemex.android.reportRunning
import co.lorbemex.android.waitFor
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.RequestEndpoints
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.ByteArrayInputStream
import java.io.File
import java.io.ByteArrayOutputStream

/**
 * An agent's request in a call reaches the device as a push, which the app hands to
 * UjetPushHandler; the request's screen opens over the in-call screen and the answer reaches the
 * support server replacement. One class per job: each SDK test class runs in its own JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
abstract class AgentRequestSession {
    /**
     * Read through a getter, so each access returns Robolectric's current application, cast to the
     * test app class.
     */
    protected val app get() = RuntimeEnvironment.getApplication() as SupportTestApp
    /**
     * Set by inCall and used later by the screenshot test to take the call screen down; reading it
     * before inCall runs throws UninitializedPropertyAccessException.
     */
    protected lateinit var callScreen: ActivityController<UjetCallActivity>

    /**
     * A VoIP call from the channel choice with its in-call screen bound to the call service;
     * [connected]: the agent takes it and it connects (connect_call push, the end user's audio).
     */
    protected fun inCall(server: SupportServer, connected: Boolean = false): Pair<UjetCallActivity, Int> {
        startSdk(app, server)
        // A controller for the call service that placing the call started; its service instance
        // and start intent are used below.
        val calling = placeVoipCall(app)
        val service = calling.get()
        // The first call record on the server; its id is what the request and answer endpoints are
        // keyed by.
        val callId = waitFor { CallEndpoints.calls(server).firstOrNull() }.get("id").asInt
        // Waits until the service holds a call before the screen is bound and built.
        waitFor { service.callController?.call }
        // Registers the service's binder for its component, so the call screen's bindService
        // reaches this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, UjetCallService::class.java), service.onBind(calling.intent))
        // Built with no intent, after the binder is registered.
        callScreen = Robolectric.buildActivity(UjetCallActivity::class.java).setup()
        val activity = callScreen.get()
        // Waits for the service's callUi to be set before returning the screen.
        waitFor { service.callUi }
        if (connected) {
            // To connect, the agent answers on the server, and the connect push for the same call
            // id goes to the push handler; waitFor returns once the service's call has the status
            // Connected.
            reportRunning(app, UjetCallService::class.java)
            CallEndpoints.agentAnswers(server, callId)
            UjetPushHandler(app).handle(CallEndpoints.agentCalls(server, 0, existingCallId = callId))
            waitFor { service.callController?.call?.takeIf { it.callStatus == CallStatus.Connected } }
        }
        return activity to callId
    }

    /** The agent asks for [type]; the push goes to the SDK as the app's messaging service hands it over. */
    protected fun agentRequests(server: SupportServer, callId: Int, type: String): Int {
        // Creates the request on the server and returns its push payload; handle returning true
        // means the SDK took the push as its own.
        val push = RequestEndpoints.agentRequests(server, "calls", callId, type)
        assertTrue(UjetPushHandler(app).handle(push))
        return push.getValue("smart_action_id").toInt()
    }

    /**
     * Waits until the fragment with tag has a dialog that is showing, so callers get a visible
     * dialog rather than one still being built.
     */
    protected fun UjetCallActivity.dialog(tag: String): Dialog =
        waitFor { (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.takeIf { it.isShowing } }

    /**
     * Returns once no fragment with tag remains in the manager, so the request dialog has been
     * removed, not only hidden.
     */
    protected fun UjetCallActivity.closed(tag: String) =
        waitFor { (supportFragmentManager.findFragmentByTag(tag) == null).takeIf { it } }

    /**
     * The !! throws if the server has no action with that id when its status is read.
     */
    protected fun status(server: SupportServer, actionId: Int) =
        RequestEndpoints.action(server, actionId)!!.get("status").asString

    /** Camera and microphone granted, and the device's back camera with its 480p recording profile. */
    protected fun grantCameraWithBackCamera() {
        // Camera and microphone permissions, a camera at index 0 facing back, and a 480p profile
        // for camera 0 give the SDK's recorder a camera and settings to use; the profile arguments
        // follow ShadowCamcorderProfile.createProfile's parameter order.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
            30, CamcorderProfile.QUALITY_480P, 2, 2, 1_000_000, 30, 640, 480, 3, 96_000, 44_100, 1))
    }
}

/** The agent asks a question. */
class TextRequestTest : AgentRequestSession() {
    @Test
    fun textRequestIsAnswered() {
        SupportServer().use { server ->
            val (activity, callId) = inCall(server)
            val actionId = agentRequests(server, callId, "request_text")
            val dialog = activity.dialog(RequestType.TEXT.name)
            // Waits until the server marks the action as notified before answering.
            waitFor { RequestEndpoints.action(server, actionId)?.takeIf { it.get("notified").asBoolean } }

            // The answer is padded with spaces; the server receives it trimmed, so "  The parcel
            // is blue " arrives as "The parcel is blue".
            dialog.findViewById<EditText>(R.id.text_request).setText("  The parcel is blue ")
            dialog.findViewById<View>(R.id.send).performClick()
            val answer = waitFor { RequestEndpoints.answers(server, "texts").firstOrNull() }
            assertEquals("The parcel is blue", answer.get("text").asString)
            assertEquals(actionId, answer.get("smart_action_id").asInt)
            // Answering also moves the action to finished, and the dialog then goes away.
            assertEquals("finished", status(server, actionId))
            activity.closed(RequestType.TEXT.name)
        }
    }

    @Test
    fun declinedRequestIsReportedCanceled() {
        SupportServer().use { server ->
            val (activity, callId) = inCall(server)
            val actionId = agentRequests(server, callId, "request_text")
            // Cancel leads to the canceled status, removes the dialog, and sends no text answer.
            activity.dialog(RequestType.TEXT.name).findViewById<View>(R.id.cancel_button).performClick()
            waitFor { status(server, actionId).takeIf { it == "canceled" } }
            activity.closed(RequestType.TEXT.name)
            assertTrue(RequestEndpoints.answers(server, "texts").isEmpty())
        }
    }
}

/** The agent asks for photos. */
class PhotoRequestTest : AgentRequestSession() {
    @Test
    fun photosFromTheGalleryAreSent() {
        SupportServer().use { server ->
            shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
            // A gallery app that answers ACTION_GET_CONTENT with one picture.
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "gallery.Pick" } })
            // registerInputStream makes the content resolver return these PNG bytes for the
            // picture's URI, so the SDK can read what was picked.
            val picture = Uri.parse("content://gallery/images/1")
            val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            shadowOf(app.contentResolver).registerInputStream(picture, ByteArrayInputStream(png.toByteArray()))

            // The call is connected after the gallery and picture are set up, so they are in place
            // before the request arrives.
            val (activity, callId) = inCall(server, connected = true)
            agentRequests(server, callId, "request_photos")
            activity.dialog(RequestType.PHOTO.name).findViewById<View>(R.id.select_library).performClick()
            // The library choice is recorded as a start for result; receiveResult returns the
            // picture's URI as if the gallery had picked it.
            val pick = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))

            // A second dialog shows the picked photo; its send button uploads it.
            activity.dialog("PhotoSelectedDialogFragment").findViewById<View>(R.id.send).performClick()
            // The server's records are read while holding server.state's lock, as the server may
            // be adding to them at the same time.
            val media = waitFor { synchronized(server.state) { server.state.records("media").firstOrNull() } }
            assertEquals("photo", media.get("type").asString)
            assertEquals(callId, media.get("comm_id").asInt)
        }
    }
}

/** The agent asks for a screenshot. */
class ScreenshotRequestTest : AgentRequestSession() {
    @Test
    fun screenshotOfTheAppIsSent() {
        SupportServer().use { server ->
            val (activity, callId) = inCall(server, connected = true)
            // The app's own screen, which the end user leaves the call screen for.
            Robolectric.buildActivity(Activity::class.java).setup()
            // Taking a screenshot finishes the call screen, so the end user can reach the app's
            // own screen.
            agentRequests(server, callId, "request_screenshots")
            activity.dialog(RequestType.SCREENSHOT.name).findViewById<View>(R.id.take_screenshot_button).performClick()
            assertTrue(activity.isFinishing)
            // The finished screen is taken through pause, stop and destroy by its controller;
            // Robolectric does not run those steps on its own.
            callScreen.pause().stop().destroy()

            // A moment later the SDK comes back, and its call screen shows the screenshot to send.
            val back = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == UjetActivity::class.java.name } }
            // UjetActivity in turn starts the call screen again, and the new instance shows the
            // screenshot preview dialog.
            Robolectric.buildActivity(UjetActivity::class.java, back).setup()
            val again = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == UjetCallActivity::class.java.name } }
            val preview = Robolectric.buildActivity(UjetCallActivity::class.java, again).setup().get()
                .dialog(RequestType.SCREENSHOT_PREVIEW.name)
            // The preview's image view is polled until it becomes visible.
            waitFor { preview.findViewById<View>(R.id.screenshot).takeIf { it.visibility == View.VISIBLE } }
            preview.findViewById<View>(R.id.send).performClick()
            val media = waitFor { synchronized(server.state) { server.state.records("media").firstOrNull() } }
            assertEquals(callId, media.get("comm_id").asInt)
        }
    }
}

/** The agent asks for a video. */
class VideoRequestTest : AgentRequestSession() {
    @Test
    fun recordedVideoIsSent() {
        SupportServer().use { server ->
            val (activity, callId) = inCall(server, connected = true)
            // The camera setup comes after the call connects and before the request, so it is in
            // place when the capture screen opens.
            grantCameraWithBackCamera()
            agentRequests(server, callId, "request_videos")
            activity.dialog(RequestType.VIDEO.name).findViewById<View>(R.id.take_video).performClick()
            val capture = shadowOf(activity).nextStartedActivityForResult
            // The capture screen records a clip into the SDK's folder (a one-second 64x64 video).
            val clip = File(app.cacheDir, "UjetMovies/clip.mp4").apply { writeBytes(ByteArray(2048)) }
            // The shadow retriever answers for this path with the given width, height, duration
            // and a frame at 500000 microseconds, so the SDK can read them from a file of zeroed
            // bytes.
            ShadowMediaMetadataRetriever.addMetadata(clip.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
            ShadowMediaMetadataRetriever.addMetadata(clip.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64")
            ShadowMediaMetadataRetriever.addMetadata(clip.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
            ShadowMediaMetadataRetriever.addFrame(clip.absolutePath, 500_000L, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
            // The capture screen's result carries the clip's file URI as its data.
            shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))

            // The preview dialog's send button uploads the clip, which the server records as video
            // media for this call.
            activity.dialog("VideoPreviewDialogFragment").findViewById<View>(R.id.send).performClick()
            val media = waitFor { synchronized(server.state) { server.state.records("media").firstOrNull() } }
            assertEquals("video", media.get("type").asString)
            assertEquals(callId, media.get("comm_id").asInt)
        }
    }
}

/** When the capture screen can't open the camera: the device's camera app records the video. */
class VideoFromTheCameraAppTest : AgentRequestSession() {
    @Test
    fun videoRecordedByTheCameraAppIsSent() {
        SupportServer().use { server ->
            val (activity, callId) = inCall(server, connected = true)
            grantCameraWithBackCamera()
            // The device's camera app, which records into the file it is given and returns no data.
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_VIDEO_CAPTURE),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Record" } })
            agentRequests(server, callId, "request_videos")
            activity.dialog(RequestType.VIDEO.name).findViewById<View>(R.id.take_video).performClick()
            // The capture screen can't open the camera; the camera app records instead.
            val capture = shadowOf(activity).nextStartedActivityForResult
            // The canceled result carries an mcam_error extra; the SDK's next start for result is
            // the camera app's ACTION_VIDEO_CAPTURE, checked below.
            shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, Intent().putExtra("mcam_error", "camera in use"))
            val record = shadowOf(activity).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.action)
            // Before starting the camera app, the SDK has created the target file in the app's
            // external Movies folder; single() checks that exactly one file starts with
            // ujet_video_. The test writes the clip into it, as the camera app would.
            val clip = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!.listFiles()!!.single { it.name.startsWith("ujet_video_") }
            clip.writeBytes(ByteArray(2048))
            ShadowMediaMetadataRetriever.addMetadata(clip.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
            ShadowMediaMetadataRetriever.addMetadata(clip.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64")
            ShadowMediaMetadataRetriever.addMetadata(clip.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
            ShadowMediaMetadataRetriever.addFrame(clip.absolutePath, 500_000L, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
            // The camera app's result carries no data; the SDK reads the file it created.
            shadowOf(activity).receiveResult(record.intent, Activity.RESULT_OK, Intent())

            activity.dialog("VideoPreviewDialogFragment").findViewById<View>(R.id.send).performClick()
            val media = waitFor { synchronized(server.state) { server.state.records("media").firstOrNull() } }
            assertEquals("video", media.get("type").asString)
            assertEquals(callId, media.get("comm_id").asInt)
        }
    }
}

/** The agent asks the end user to verify. */
class VerificationRequestTest : AgentRequestSession() {
    @Test
    fun verificationRequestIsAnsweredThroughTheBiometricPrompt() {
        SupportServer().use { server ->
            Shadow.extract<ShadowBiometricManager>(app.getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(true)
            val (_, callId) = inCall(server)
            val actionId = agentRequests(server, callId, "request_verification")
            waitFor { ShadowBiometricPrompt.getCurrentPrompt() }
            // A successful authentication sends the verification answer and finishes the action.
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            val answer = waitFor { RequestEndpoints.answers(server, "verifications").firstOrNull() }
            assertEquals(actionId, answer.get("smart_action_id").asInt)
            assertEquals("finished", status(server, actionId))
        }
    }
}

/** The agent asks to co-browse. */
class CobrowseRequestTest : AgentRequestSession() {
    @Test
    fun cobrowseRequestIsAllowed() {
        SupportServer().use { server ->
            val (activity, callId) = inCall(server)
            val actionId = agentRequests(server, callId, "request_cobrowse")
            // The ask dialog belongs to InCallFragment's child fragment manager, not the
            // activity's, so it is looked up through that fragment.
            val screen = activity.supportFragmentManager.findFragmentByTag("InCallFragment")!!
            val ask = waitFor { screen.childFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()?.dialog as? AlertDialog }
            // The positive button allows the co-browse; the action then reaches finished on the
            // server.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { status(server, actionId).takeIf { it == "finished" } }
            // No co-browse module is registered: the default entry point takes the session and keeps it inactive.
            assertEquals(Cobrowse.State.INACTIVE, Cobrowse.sessionState)
        }
    }
}
