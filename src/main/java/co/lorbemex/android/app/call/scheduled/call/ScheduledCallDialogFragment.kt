package co.lorbemex.android.app.call.scheduled.call

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.lorbemex.android.ActivityUtils
import co.lorbemex.android.BaseActivity
import co.lorbemex.android.BaseDialogFragment
import co.lorbemex.android.CallTypes
import co.lorbemex.android.R
import co.lorbemex.android.ScheduledCallCanceler
import co.lorbemex.android.ScheduledCallManager
import co.lorbemex.android.ScheduledCallView
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.activity.incomingcall.UjetScheduleTimePickerActivity
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler

import androidx.core.text.HtmlCompat

/**
 * Dialog shown while a scheduled call is handled. The host activity must implement
 * OnScheduledCallListener, and ScheduledCallManager drives it through the ScheduledCallView
 * methods.
 */
class ScheduledCallDialogFragment @Keep constructor() : BaseDialogFragment(),
    ScheduledCallView {

    private var listener: OnScheduledCallListener? = null
    override fun showCallScreen() {
        listener?.onCanceled()
    }

    interface OnScheduledCallListener {
        fun onCanceled()
    }


    private var presenter: ScheduledCallManager? = null

    // Button to close dialog
    private var positiveButton: FancyButton? = null

    // Button to cancel the scheduled call
    private var negativeButton: FancyButton? = null

    private var descriptionView: TextView? = null

    /**
     * A single instance is registered in onResume and unregistered in onPause, so broadcasts are
     * handled only while the fragment is resumed.
     */
    private val connectCallReceiver = ConnectCallReceiver()

    override fun showMessage(timeString: String) {
        descriptionView?.text = HtmlCompat.fromHtml(timeString, 0)
        descriptionView?.gravity = Gravity.NO_GRAVITY
    }

    override fun showPermissionDenied() {
        // Skip when detached, since the canceler needs the application context of the host
        // activity.
        if (!isAdded) {
            return
        }
        val applicationContext = activity?.applicationContext ?: return
        ScheduledCallCanceler.cancel(applicationContext)
    }

    override fun dismissDialog() {
        // Close activity or dialog fragment
        if (activity != null) {
            activity?.finish()
        } else {
            dismiss()
        }
    }

    override fun showRetry() {
        negativeButton?.visibility = View.VISIBLE
        positiveButton?.visibility = View.VISIBLE
    }

    override fun finish() {
        // Close activity or dialog fragment
        if (activity != null) {
            activity?.finish()
        }
    }

    override fun showLoading() {
        listener?.onCanceled()
    }

    override fun hideLoading() {
        // Only a BaseActivity host is handled. Any other host leaves the screen as it is. The
        // current task is finished before the time picker is started from the same activity.
        val activity = activity as? BaseActivity ?: return
        ActivityUtils.finishTask(activity)
        UjetScheduleTimePickerActivity.start(activity, null)
    }

    override fun isAttached(): Boolean {
        return isAdded
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the listener fails here with a message naming the
            // host, instead of failing later at the first callback.
            listener = activity as OnScheduledCallListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity should implement OnScheduledCallListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a context no presenter is created, and every presenter?. call in this fragment
        // then does nothing.
        val context = context ?: return

        presenter = ScheduledCallManager(
            context = context,
            view = this,
            localRepository = LocalRepository.getInstance(
                context,
                ServiceProvider.provideConfiguration()
            ),
            apiManager = apiManager()
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Not cancelable, so the dialog closes only through the buttons, dismissDialog, finish or
        // a matching connect-call broadcast.
        val dialog = createRouter()
            .apply { contentId = R.layout.ujet_dialog_scheduled_call }
            .setMessage(R.string.ujet_scheduled_call_confirm_title)
            .apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
            .setCancelable(false)
            .apply { gravity = Gravity.CENTER }
            .build()

        descriptionView = dialog.findViewById<TextView>(R.id.schedule_description)?.apply {
            UjetViewStyler.styleSecondaryText(ujetStyle(), this)
            text = activity?.getString(R.string.ujet_common_loading)
            gravity = Gravity.CENTER
        }

        // Both buttons start invisible and become visible only when showRetry is called. The
        // negative button cancels the call and the positive button only closes the screen.
        negativeButton = dialog.findViewById<FancyButton>(R.id.buttonNagative)?.apply {
            visibility = View.INVISIBLE
            UjetViewStyler.styleInvertedButton(ujetStyle(), this)
            setOnClickListener { onConfirmClick(this) }
        }

        positiveButton = dialog.findViewById<FancyButton>(R.id.buttonPositive)?.apply {
            visibility = View.INVISIBLE
            UjetViewStyler.stylePrimaryButton(ujetStyle(), this)
            setOnClickListener { onCloseClick(this) }
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the view references are dropped here.
        negativeButton = null
        positiveButton = null
        descriptionView = null
    }

    override fun onPause() {
        val activity = activity ?: return
        LocalBroadcastManager.getInstance(activity)
            .unregisterReceiver(connectCallReceiver)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first, before the receiver is registered.
        presenter?.reschedule()

        val activity = activity ?: return
        LocalBroadcastManager.getInstance(activity)
            .registerReceiver(connectCallReceiver, IntentFilter("connect_call"))
    }

    private fun onConfirmClick(view: View) {
        presenter?.apply {
            // The buttons are shown and the cancel helper runs only while attached. cancel() runs
            // in every case.
            if (view.isAttached()) {
                view.showRetry()
                view.showPermissionDenied()
            }

            // Cancel call
            cancel()
        }
    }

    private fun onCloseClick(view: View) {
        presenter?.apply {
            // Close activity or dialog fragment
            if (view.isAttached()) {
                view.finish()
            }
        }
    }

    /**
     * Receives connect call broadcasts and closes the screen for the matching call
     */
    inner class ConnectCallReceiver: BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val callType = intent.getStringExtra("callType")
            // Only call type 2 is handled. Any other result from fromTypeName, including one for a
            // missing extra, is ignored.
            if (CallTypes.fromTypeName(callType) != 2) {
                return
            }

            // A missing callId reads as 0. The screen then closes only if the stored call's id is
            // also 0.
            val callId = intent.getIntExtra("callId", 0)
            presenter?.apply {
                // Without a stored call there is nothing to match, so the broadcast is dropped.
                val call = localRepository.call ?: return

                if (call.id == callId && view.isAttached()) {
                    view.finish()
                }
            }
        }
    }
}
