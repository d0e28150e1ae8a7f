/*
 * Robolectric tests of LanvetecModule's document scans, run through JsHost, with a real
 * ScannerImpl over a PermissionProvider and a PictureProvider bound to a ComponentActivity. Helper
 * methods stand in for the camera app and the permission dialog. While the bridge call blocks,
 * they keep posting to the main looper from a daemon thread, answering each capture request by
 * writing a PNG to the requested uri and dispatching a result. One test checks that a two-sided
 * scan returns the front and back uris in capture order and shows the back-side toast. The other
 * maps a cancelled capture, a denied permission, a missing camera and a destroyed host to coded
 * errors.
 */
package app.lanvetec.bridge

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.core.content.FileProvider
import app.scanner.impl.ScannerImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.mirobex.shared.resourceprovider.PermissionProvider
import com.mirobex.shared.resourceprovider.PictureProvider
import jshost.JsHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast
import scan.ScannerFactory
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LanvetecModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The activity is built but not yet created, so setUp can attach the providers as lifecycle
     * observers before setup() runs the lifecycle.
     */
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java)
    private val activity = controller.get()
    private val context = ReactApplicationContext(app)
    /**
     * js is assigned in setUp, once the activity is resumed and the scanner factory exists.
     */
    private lateinit var js: JsHost

    @Before
    fun setUp() {
        // FileProvider keeps each authority's folders for the process, but every test has new ones.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // As the activity subcomponent does: both providers observe the activity, the scanner uses them.
        val permissions = PermissionProvider(activity).also { activity.lifecycle.addObserver(it) }
        val pictures = PictureProvider(activity).also { activity.lifecycle.addObserver(it) }
        // Only at this point is the activity created, started and resumed. onHostResume then hands
        // it to the React context as the current activity.
        controller.setup()
        context.onHostResume(activity)
        // The factory ignores the activity it is passed. Each call returns a new ScannerImpl over
        // the two providers made above.
        val scanners = object : ScannerFactory {
            override fun create(activity: Activity) = ScannerImpl(app, permissions, pictures)
        }
        js = JsHost(listOf(LanvetecModule(scanners, context).module))
        // Camera "0" and a granted CAMERA permission form the baseline.
        // failuresReachJsAsCodedErrors removes them one at a time.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @Test
    fun twoSidedScanPhotographsFrontThenBack() {
        // Two OK answers are queued, the first for the front capture and the second for the back.
        val shots = cameraApp(Activity.RESULT_OK, Activity.RESULT_OK)

        val outcome = js.call("LanvetecModule", "scanTwoSidedDocument")

        val document = JSONObject(outcome.json).getJSONObject("resolve")
        // The resolved front and back uris must equal the written uris, in the same order.
        assertEquals(shots.map(Uri::toString), listOf(document.getString("front"), document.getString("back")))
        // The latest toast must be the prompt to turn the document and scan its back.
        assertEquals(app.getString(com.main.mirobex.R.string.msg_scan_back), ShadowToast.getTextOfLatestToast())
        // The photo is re-encoded in place.
        assertTrue(photos.getValue(shots[1]).contentEquals(fileOf(shots[1]).readBytes()).not())
    }

    @Test
    fun failuresReachJsAsCodedErrors() {
        // A cancelled capture rejects with E_USER_CANCELLED_OPERATION.
        cameraApp(Activity.RESULT_CANCELED)
        assertEquals("E_USER_CANCELLED_OPERATION", js.call("LanvetecModule", "scanBarcodeDocument").code)

        // The permission is both denied and answered as PERMISSION_DENIED in the dialog, and the
        // call reports E_NO_CAMERA_ACCESS_AVAILABLE.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        answerPermissionRequest(PackageManager.PERMISSION_DENIED)
        assertEquals("E_NO_CAMERA_ACCESS_AVAILABLE", js.call("LanvetecModule", "scanOneSidedDocument").code)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The permission is granted again but camera "0" is removed, so the error becomes
        // E_NO_CAMERA_AVAILABLE.
        shadowOf(app.getSystemService(CameraManager::class.java)).removeCamera("0")
        assertEquals("E_NO_CAMERA_AVAILABLE", js.call("LanvetecModule", "scanOneSidedDocument").code)

        // Once the host is destroyed, the scan fails with the generic E_UNKNOWN.
        context.onHostDestroy()
        assertEquals("E_UNKNOWN", js.call("LanvetecModule", "scanOneSidedDocument").code)
    }

    /**
     * The device's camera app: answers each capture request in turn, having written a photo to
     * the requested uri when it answers OK. Returns the uris it wrote.
     */
    private val photos = mutableMapOf<Uri, ByteArray>()

    /** The file behind a uri of the app's FileProvider (its external Pictures folder). */
    private fun fileOf(uri: Uri) = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!)

    /**
     * Each call gets its own queue of answers, and the helper stops once every answer has been
     * used.
     */
    private fun cameraApp(vararg results: Int): List<Uri> {
        val written = mutableListOf<Uri>()
        val answers = ArrayDeque(results.toList())
        onMain {
            // If no capture request has started yet, returning false makes onMain try again on a
            // later pass.
            val request = shadowOf(activity).nextStartedActivityForResult ?: return@onMain false
            // The scanner passes its output uri in EXTRA_OUTPUT, and the fake camera writes the
            // photo there.
            val uri = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            val result = answers.removeFirst()
            if (result == Activity.RESULT_OK) {
                val photo = ByteArrayOutputStream().also {
                    // The photo is a 2400x1600 bitmap compressed to PNG at quality 100. Its bytes
                    // are kept in photos so they can be compared with the file after the scanner
                    // has processed it.
                    Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
                }.toByteArray()
                fileOf(uri).writeBytes(photo)
                photos[uri] = photo
                written += uri
            }
            // The result goes through the activity's result registry with the shadow's request
            // code and no data intent. The photo reaches the scanner only through the file at the
            // uri.
            activity.activityResultRegistry.dispatchResult(request.requestCode, result, null)
            // This returns true once the last queued answer is given, which ends the onMain loop.
            answers.isEmpty()
        }
        return written
    }

    /** The system's permission dialog: answers the next permission request. */
    private fun answerPermissionRequest(grant: Int) = onMain {
        // If no permission request has been made yet, returning false makes the step run again.
        val request = shadowOf(activity).lastRequestedPermission ?: return@onMain false
        // A single grant value answers the request, which matches the one CAMERA permission these
        // tests ask for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(grant))
        true
    }

    /** Runs [step] on the main looper, again and again while the bridge call waits, until it returns true. */
    private fun onMain(step: () -> Boolean) {
        val main = Handler(Looper.getMainLooper())
        // The loop runs on its own daemon thread so the test thread can go on to make the blocking
        // bridge call, and a loop left running cannot keep the JVM alive.
        Thread {
            var done = false
            while (!done) {
                val lock = Object()
                var ran = false
                // The step runs on the main looper. ran is set under lock afterwards, so this
                // thread knows when that pass has finished.
                main.post { done = step(); synchronized(lock) { ran = true; lock.notifyAll() } }
                // The wait is done in 50 ms slices, so a missed notify delays the loop without
                // blocking it for good.
                synchronized(lock) { while (!ran) lock.wait(50) }
                // A short pause between passes leaves the main looper free to move the bridge call
                // forward.
                Thread.sleep(10)
            }
        }.apply { isDaemon = true }.start()
    }
}
