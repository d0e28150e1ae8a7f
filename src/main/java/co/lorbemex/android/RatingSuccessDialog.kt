/*
 * Shows a non-cancelable dialog confirming a rating, styled from ujetStyle(), and reports its
 * dismissal to the hosting context. The host must implement SessionCallback. The reference is
 * taken in onAttach and dropped in onDestroyView, so a dismissal after that reaches no one. On
 * each resume, a ViewRefreshScheduler built once in onCreate is asked to schedule a refresh.
 */
package co.lorbemex.android

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import co.lorbemex.android.ui.style.UjetViewStyler

internal class RatingSuccessDialog : BaseDialogFragment(),
    RetryView {

    private var listener: SessionCallback? = null
    private var presenter: ViewRefreshScheduler? = null

    override fun onRatingDismissed() {
        listener?.onCallEnded()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host of the wrong type fails here with a ClassCastException naming the expected
            // listener.
            listener = context as SessionCallback
        } catch (e: ClassCastException) {
            throw ClassCastException("$context should implement OnCsatRatingListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ViewRefreshScheduler(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = createRouter().setMessage(R.string.ujet_rating_success_title)
        builder.contentId = R.layout.ujet_dialog_rating_success
        builder.height = ViewGroup.LayoutParams.WRAP_CONTENT
        builder.gravity = Gravity.CENTER
        val dialog = builder
            .setCancelable(false)
            .build()

        // Partially style dialog elements
        val description = dialog.findViewById<TextView>(R.id.description)
        // Only the description text and the circle icon tint are styled here.
        UjetViewStyler.overrideTypeface(ujetStyle(), description)
        UjetViewStyler.styleSecondaryText(ujetStyle(), description)
        val circle = dialog.findViewById<ImageView>(R.id.circle)
        circle.setColorFilter(ujetStyle().colorPrimary)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        presenter?.scheduleRefresh()
    }

    override fun isAttached(): Boolean = isAdded

}
