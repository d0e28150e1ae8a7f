/*
 * Asks the user whether to capture a screenshot, delegating decisions to a
 * ScreenshotConfirmPresenter that receives this fragment as its view. onCreate builds the
 * presenter from the local repository, configuration and API client, and onResume forwards to it.
 * Cancel and dismissDialog both call presenter.cancel(). Taking a screenshot marks the ongoing
 * smart action as SCREENSHOT_PREVIEW, closes the dialog and its host activity, and broadcasts two
 * local intents so capture and the later return can proceed.
 */
package co.lorbemex.android.app.request.screenshot.confirm

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.lorbemex.android.BaseDialogFragment
import co.lorbemex.android.R
import co.lorbemex.android.RequestType
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.ScreenshotConfirmPresenter
import co.lorbemex.android.ScreenshotConfirmView
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler

/**
 * [android.app.Dialog] for suggesting a screenshot capture.
 */
open class ScreenshotConfirmDialogFragment @Keep constructor() : BaseDialogFragment(), ScreenshotConfirmView {

    /**
     * Created in onCreate. onResume and both click handlers depend on it being set first.
     */
    private lateinit var presenter: ScreenshotConfirmPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireContext throws if the fragment is not attached, so the presenter is only built
        // while attached.
        val context = requireContext()
        presenter = ScreenshotConfirmPresenter(
            context,
            LocalRepository.getInstance(
                context, ServiceProvider.provideConfiguration()
            ),
            ServiceProvider.provideApiClient(context), this
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = createRouter()
        builder.contentId = R.layout.ujet_dialog_screenshot_confirm_full
        val contentBuilder = builder
            .setMessage(R.string.ujet_screenshot_title)
            .addContent(R.string.ujet_screenshot_description)
        contentBuilder.height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentBuilder.gravity = Gravity.CENTER
        // Non-cancelable, so only the two buttons or dismissDialog end the prompt.
        val dialog = contentBuilder.setCancelable(false).build()

        val cancel: FancyButton = dialog.findViewById(R.id.cancel_button)
        UjetViewStyler.styleInvertedButton(ujetStyle(), cancel)
        cancel.setOnClickListener { v: View -> this@ScreenshotConfirmDialogFragment.onCancelClick(v) }

        val icon: ImageView = dialog.findViewById(R.id.icon)
        icon.setColorFilter(ujetStyle().colorPrimary)

        val takeScreenshot: FancyButton = dialog.findViewById(R.id.take_screenshot_button)
        UjetViewStyler.stylePrimaryButton(ujetStyle(), takeScreenshot)
        takeScreenshot.setOnClickListener { v: View ->
            this@ScreenshotConfirmDialogFragment.onTakeScreenshotClick(v)
        }

        return dialog
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * Closing from the base class goes through the presenter rather than plain dismissal.
     */
    override fun dismissDialog() {
        presenter.cancel()
    }

    /**
     * The presenter queries this view method; it reports whether the fragment is currently added.
     */
    override fun isAttached(): Boolean {
        return isAdded
    }

    private fun onCancelClick(v: View) {
        presenter.cancel()
    }

    private fun onTakeScreenshotClick(v: View) {
        val localRepository = presenter.storage
        // Keeps the current smart action id but switches its type to SCREENSHOT_PREVIEW, so the
        // flow resumes at the preview step after capture.
        localRepository.setOngoingSmartAction(
            localRepository.getOngoingSmartActionId(),
            RequestType.SCREENSHOT_PREVIEW,
            true
        )
        // The cast throws if presenter.view is not a ScreenshotConfirmDialogFragment. Dismissal
        // and finishing the activity happen only while it is added.
        if ((presenter.view as ScreenshotConfirmDialogFragment).isAdded) {
            (presenter.view as ScreenshotConfirmDialogFragment).dismiss()
            val fragment = presenter.view as ScreenshotConfirmDialogFragment
            fragment.activity?.finish()
        }

        // Ask to return to the SDK once the screenshot has been taken
        val intent = Intent()
        intent.action = "co.lorbemex.android.SMART_ACTION.DELAYED_RETURN_TO_UJET"
        LocalBroadcastManager.getInstance(presenter.context.applicationContext).sendBroadcast(intent)
        LocalBroadcastManager.getInstance(presenter.context)
            .sendBroadcast(Intent("co.lorbemex.broadcast.smart_action.screenshot"))
    }
}
