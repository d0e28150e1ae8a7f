/*
 * Previews a captured screenshot and lets the user retake or send it through a
 * ScreenshotController that receives this fragment as its view. onCreate builds the controller and
 * registers a local receiver for the screenshot converted and convert-failed actions; onDestroy
 * unregisters it. On send, the bitmap is saved into the cache directory and handed to the upload
 * repository. Conversion then arrives as a broadcast, and the receiver calls
 * presenter.sendScreenshot(). Retake finishes the host activity and broadcasts a new screenshot
 * request, like the confirm dialog.
 */
package co.lorbemex.android.app.request.screenshot.preview

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.lorbemex.android.BaseDialogFragment
import co.lorbemex.android.ChatViewBase
import co.lorbemex.android.FileUtils
import co.lorbemex.android.Logger2
import co.lorbemex.android.Broadcasts
import co.lorbemex.android.R
import co.lorbemex.android.ScreenshotController
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.internal.UjetInternal
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler

/**
 * [android.app.Dialog] to show preview for new screenshot prior to send it.
 */
open class ScreenshotPreviewDialogFragment @Keep constructor() : BaseDialogFragment(), ChatViewBase {

    /**
     * Assigned in onCreate only when a context is available. Every later lifecycle and click
     * method reads it.
     */
    private lateinit var presenter: ScreenshotController
    /**
     * Set in onCreateDialog and cleared in onDestroyView. Callers must allow for null between
     * those points.
     */
    @JvmField
    var screenshotView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a context, neither the controller nor the receiver registration is set up.
        val context = context ?: return
        val localRepository = LocalRepository.getInstance(
            context, ServiceProvider.provideConfiguration()
        )
        presenter = ScreenshotController(
            context,
            localRepository,
            UjetInternal.getCurrentUploadRepository(context),
            ServiceProvider.provideApiClient(context), this
        )

        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the fragment, not just its view.
        val intentFilter = IntentFilter()
        intentFilter.addAction("co.lorbemex.broadcast.screenshot.converted")
        intentFilter.addAction("co.lorbemex.broadcast.screenshot.convert_failed")
        LocalBroadcastManager.getInstance(context).registerReceiver(screenshotReceiver, intentFilter)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = createRouter()
        builder.contentId = R.layout.ujet_dialog_screenshot_preview
        val contentBuilder = builder
            .setMessage(R.string.ujet_screenshot_title)
            .addContent(R.string.ujet_screenshot_preview_description)
        // Unlike the confirm dialog's WRAP_CONTENT, the height uses the inherited dialogMaxHeight
        // to leave room for the image.
        contentBuilder.height = dialogMaxHeight
        contentBuilder.gravity = Gravity.CENTER
        val dialog = contentBuilder.setCancelable(false).build()

        val retake: FancyButton = dialog.findViewById(R.id.retake)
        UjetViewStyler.styleInvertedButton(ujetStyle(), retake)
        retake.setOnClickListener { v: View -> onRetakeClick(v) }

        val send: FancyButton = dialog.findViewById(R.id.send)
        UjetViewStyler.stylePrimaryButton(ujetStyle(), send)
        send.setOnClickListener { v: View -> onSendClick(v) }

        screenshotView = dialog.findViewById(R.id.screenshot)

        return dialog
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(screenshotReceiver)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference keeps the destroyed view from being retained.
        // setScreenshotVisible then becomes a no-op.
        screenshotView = null
    }

    override fun onResume() {
        super.onResume()
        // Each resume asks the controller to show the preview again, for example after returning
        // from another activity.
        presenter.showPreview()
    }

    override fun dismissDialog() {
        presenter.cancel()
    }

    override fun isAttached(): Boolean {
        return isAdded
    }

    fun setScreenshotVisible(isVisible: Boolean) {
        // INVISIBLE keeps the image's layout space, so the dialog size does not jump when toggled.
        val image = screenshotView?: return
        image.visibility =
            if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    private fun onRetakeClick(v: View) {
        // The controller's dialog is cast back to this class; the cast throws if it is another
        // type.
        if ((presenter.dialog as ScreenshotPreviewDialogFragment).isAdded) {
            val fragment = presenter.dialog as ScreenshotPreviewDialogFragment
            fragment.activity?.finish()
        }

        // Ask to return to the SDK once a new screenshot has been taken
        val intent = Intent()
        intent.action = "co.lorbemex.android.SMART_ACTION.DELAYED_RETURN_TO_UJET"
        LocalBroadcastManager.getInstance(presenter.context.applicationContext).sendBroadcast(intent)
        LocalBroadcastManager.getInstance(presenter.context)
            .sendBroadcast(Intent("co.lorbemex.broadcast.smart_action.screenshot"))
    }

    private fun onSendClick(v: View) {
        // isSent is set before the checks, so later taps are ignored even when this attempt is
        // cancelled or fails.
        if (presenter.isSent) {
            Logger2.d("Already sent a screenshot")
        } else {
            presenter.isSent = true
            val screenshot = presenter.screenshot
            // A null screenshot cancels through the controller instead of uploading.
            if (screenshot == null) {
                Logger2.w("Can't send empty screenshot")
                presenter.cancel()
            } else {
                val uploader = presenter.mediaStore
                // With no media store, nothing further happens, and isSent stays true.
                if (uploader != null) {
                    val broadcastManager: LocalBroadcastManager
                    val intent: Intent
                    // No storage left: a convert-failed broadcast goes out for the Screenshot type
                    // with local id 0, and no file is written.
                    if (uploader.remainingStorageBytes <= 0) {
                        broadcastManager = LocalBroadcastManager.getInstance(uploader.context!!)
                        intent = Broadcasts.createConvertFailedIntent(MediaFile.Type.Screenshot, 0)
                    } else {
                        // The id from nextId names the cache file through photoFilePrefix and is
                        // passed to addPhotoThumbnail.
                        val localId = uploader.nextId()
                        // Save the screenshot into the cache directory before uploading it
                        val path = FileUtils.saveBitmap(
                            uploader.context!!.cacheDir,
                            uploader.photoFilePrefix(localId),
                            screenshot
                        )
                        // On success the method returns here, and the outcome comes back later
                        // through screenshotReceiver.
                        if (path != null) {
                            uploader.addPhotoThumbnail(path, localId, MediaFile.Type.Screenshot, 1, false)
                            return
                        }
                        // saveBitmap returned null, so a convert-failed intent carrying the
                        // reserved localId is broadcast.
                        broadcastManager = LocalBroadcastManager.getInstance(uploader.context!!)
                        intent = Broadcasts.createConvertFailedIntent(MediaFile.Type.Photo, localId)
                    }
                    broadcastManager.sendBroadcast(intent)
                }
            }
        }
    }

    /**
     * Both the converted and convert-failed actions lead to presenter.sendScreenshot(), so the
     * controller decides what to do in each case.
     */
    private val screenshotReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("co.lorbemex.broadcast.screenshot.converted" == intent.action) {
                intent.getIntExtra("local_id", 0)
                presenter.sendScreenshot()
            } else if ("co.lorbemex.broadcast.screenshot.convert_failed" == intent.action) {
                intent.getIntExtra("local_id", 0)
                presenter.sendScreenshot()
            }
        }
    }
}
