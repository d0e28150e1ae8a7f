package co.lorbemex.android.app.call.scheduled.confirm

import android.os.Bundle
import android.app.Dialog
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.Keep

import co.lorbemex.android.BaseDialogFragment
import co.lorbemex.android.R
import co.lorbemex.android.ActivityUtils
import co.lorbemex.android.LocaleUtils
import co.lorbemex.android.RatingPresenter
import co.lorbemex.android.ScheduleConfirmView
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.app.csat.UjetCsatActivity
import co.lorbemex.android.app.survey.UjetSurveyActivity
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import androidx.core.text.HtmlCompat

/**
 * Confirmation dialog that shows the scheduled time in local time. RatingPresenter decides what
 * comes after it.
 */
internal class ScheduleConfirmDialogFragment @Keep constructor()
    : BaseDialogFragment(), ScheduleConfirmView {

    private var presenter: RatingPresenter2? = null
    private var messageView: TextView? = null

    override fun openSurvey() {
        val activity = activity ?: return
        // When detached, the task is not finished and the survey is not started.
        if (!isAdded) {
            return
        }
        ActivityUtils.finishTask(activity)
        UjetSurveyActivity.starter.start(activity)
    }

    override fun showScheduledTime(scheduledTime: Date) {
        val context = activity ?: return
        val locale = LocaleUtils.getCurrentLocale(context)
        // Uses the device's default time zone, so the scheduled time appears as local wall-clock
        // time.
        val timeZone = Calendar.getInstance().timeZone

        // "12:00 PM"
        val df = SimpleDateFormat("h:mm a", locale)
        df.timeZone = timeZone
        val time = df.format(scheduledTime)

        val message = getString(R.string.ujet_scheduled_call_confirm_content, time)
        messageView?.text = HtmlCompat.fromHtml(message, 0)
    }

    override fun finishActivity() {
        if (isAdded) {
            activity?.finish()
        }
    }

    override fun openCsat() {
        val context = activity ?: return
        if (!isAdded) {
            return
        }
        ActivityUtils.finishTask(context)
        UjetCsatActivity.STARTER.start(context)

    }

    /**
     * Both finishActivity calls end the host only while added. The rate prompt check runs
     * afterwards in either case.
     */
    override fun dismissDialog() {
        finishActivity()
        presenter?.view?.finishActivity()
        presenter?.checkRatePrompt()
    }

    override fun finish() {
        if (isAdded) {
            activity?.finish()
        }
    }

    override fun isActive(): Boolean {
        return isAdded
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an activity no presenter exists, and onResume and the next button then do
        // nothing.
        val activity = activity ?: return
        presenter = RatingPresenter2(
            LocalRepository.getInstance(
                activity,
                ServiceProvider.provideConfiguration()
            ),
            view = this
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = createRouter()
            .apply { contentId = R.layout.ujet_dialog_schedule_confirm }
            .setMessage(R.string.ujet_scheduled_call_confirm_title)
            .apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            .setCancelable(false)
            .build()

        messageView = dialog.findViewById<TextView>(R.id.description)?.apply {
            setTextColor(ujetStyle().colorText)
            setTypeface(ujetStyle().typeFace, Typeface.BOLD)
        }

        // The icon and next button are used without null checks, so the layout must contain
        // R.id.icon and R.id.next_button.
        dialog.findViewById<ImageView>(R.id.icon).apply {
            setImageResource(R.drawable.ujet_ic_check)

            setColorFilter(ujetStyle().colorPrimary)
        }

        val nextButton: FancyButton = dialog.findViewById(R.id.next_button)
        nextButton.apply {
            UjetViewStyler.stylePrimaryButton(ujetStyle(), this)
            setOnClickListener { onNextClick(this) }
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        messageView = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the dialog checks the call end time again.
        presenter?.checkCallEndedTime()
    }

    private fun onNextClick(view: View) {
        presenter?.apply {
            // Close activity or dialog fragment
            if (this.view.isActive()) {
                this.view.finish()

                checkRatePrompt()
            }
        }
    }
}
