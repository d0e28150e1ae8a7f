/*
 * Lets the user pick a time slot for a scheduled call and hands the chosen time to the phone
 * number input step. A TimeSlotsPresenter is created in onCreate with this fragment as its view.
 * The view callbacks below switch the screen between loading, error and slot-list states by
 * changing which of the state text, progress bar and picker is visible, and clearInput enables
 * Next. Picker taps and scrolls write timeSlotIndex on the presenter. Next parses the slot at that
 * index and routes it through showDate, which pushes PhoneNumberInputFragment with the deflection
 * type from the fragment arguments. View references exist only between onCreateView and
 * onDestroyView, so every callback reaches them through null-safe calls.
 */
package co.lorbemex.android.app.call.scheduled.timepicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep

import co.lorbemex.android.ActivityUtils
import co.lorbemex.android.BaseFragment
import co.lorbemex.android.ChatHistoryView
import co.lorbemex.android.FragmentUtils
import co.lorbemex.android.R
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.TimeSlotsPresenter
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.app.call.phonenumber.PhoneNumberInputFragment
import co.lorbemex.android.app.csat.UjetCsatActivity
import co.lorbemex.android.app.survey.UjetSurveyActivity
import co.lorbemex.android.commons.util.TimeUtil
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.internal.UjetInternal
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.picker.Picker
import co.lorbemex.android.ui.picker.PickerSettings
import co.lorbemex.android.ui.style.UjetViewStyler

import java.util.Date

/**
 * The no-argument constructor lets the framework re-create the fragment; data comes only through
 * the arguments Bundle that Factory.create fills.
 */
class ScheduleTimePickerFragment @Keep constructor() : BaseFragment(), ChatHistoryView {
    /**
     * Views are bound in onCreateView and reset to null in onDestroyView, so callbacks that arrive
     * while no view exists change nothing.
     */
    var picker: Picker? = null
    var nextButton: FancyButton? = null
    var stateView: TextView? = null
    var progressBar: ProgressBar? = null

    /**
     * Stays null if onCreate had no context, in which case every picker, button and menu handler
     * here does nothing.
     */
    internal var presenter: TimeSlotsPresenter? = null

    /**
     * Read from the arguments under the key Factory.create writes, and forwarded unchanged as the
     * phone deflection type in showDate.
     */
    var deflectionType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deflectionType = arguments?.getString("schedule_call_deflection_type")
        // The arguments are read before this return, so the deflection type survives even when no
        // presenter can be built.
        val context = context ?: return

        presenter =
            TimeSlotsPresenter(
                context,
                ujetContext(),
                apiManager(),
                LocalRepository.getInstance(
                    context, ServiceProvider.provideConfiguration()
                ),
                this,
                ServiceProvider.provideUseCaseHandler(),
                ServiceProvider.provideGetSelectedMenuId(context),
                ServiceProvider.provideChooseLanguage(context)
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.ujet_fragment_single_choice, container, false)
        UjetViewStyler.styleFragmentBackground(ujetStyle(), view)
        picker = view.findViewById(R.id.picker)
        if (picker != null) {
            picker!!.setOnClickItemPickerListener(object : Picker.PickerItemClickListener {
                // Both a tap and the wheel settling on a new centre item update the selection, so
                // Next uses whichever slot was last tapped or centred.
                override fun onItemClickPicker(position: Int, itemIndex: Int, valueResult: String) {
                    val presenter = presenter
                    if (presenter != null) presenter.timeSlotIndex = itemIndex
                }

                override fun onCenterItemChanged(centerPosition: Int) {
                    val presenter = presenter
                    if (presenter != null) presenter.timeSlotIndex = centerPosition
                }
            })
        }
        val textView = view.findViewById<TextView>(R.id.title_view)
        UjetViewStyler.overrideTypeface(ujetStyle(), textView)
        UjetViewStyler.stylePrimaryText(ujetStyle(), textView)
        textView.text = getString(R.string.ujet_schedule_time_title)
        val descriptionView = view.findViewById<TextView>(R.id.description)
        UjetViewStyler.overrideTypeface(ujetStyle(), descriptionView)
        UjetViewStyler.styleSecondaryText(ujetStyle(), descriptionView)
        descriptionView.setText(R.string.ujet_schedule_time_description)
        nextButton = view.findViewById(R.id.next_button)
        nextButton?.apply {
            // Starts disabled; clearInput is what enables it, so Next cannot be pressed before the
            // presenter makes that call.
            isEnabled = false
            setText(getString(R.string.ujet_common_next))
            UjetViewStyler.stylePrimaryButton(ujetStyle(), this)
            setOnClickListener {
                presenter?.also {
                    // Looks up the slot string at the current index and parses it into the time
                    // given to showDate; for example, index 2 of three slots sends the third
                    // slot's time.
                    val timeSlotInMillis = TimeUtil.parseTime(it.timeSlots?.get(it.timeSlotIndex))
                    // Navigation is skipped when the presenter's view is no longer added to its
                    // activity.
                    if (it.view.isAttached()) it.view.showDate(timeSlotInMillis)
                }
            }
        }
        stateView = view.findViewById(R.id.state)
        stateView?.apply {
            UjetViewStyler.styleSecondaryText(ujetStyle(), this)
        }
        progressBar = view.findViewById(R.id.progressBar)
        // Needed for onCreateOptionsMenu to be called, which installs the exit item.
        setHasOptionsMenu(true)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the references lets the destroyed views be released while the fragment itself
        // lives on.
        picker = null
        nextButton = null
        stateView = null
        progressBar = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // Exit closes the activity through the view and then asks the presenter for a rating
            // check; that check runs even when the view is detached.
            item.itemId == R.id.ujet_menu_item_exit -> {
                presenter?.apply {
                    if (view.isAttached()) {
                        view.finish()
                    }

                    showRatingIfNeeded()
                }
                return true
            }
            // Home goes back one screen or closes the activity through showEmptyMessage, then
            // makes the same rating check.
            item.itemId == android.R.id.home -> {
                presenter?.apply {
                    if (view.isAttached()) {
                        view.showEmptyMessage()
                    }

                    showRatingIfNeeded()
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first leaves only the items from ujet_menu_exit in the menu.
        menu.clear()
        inflater.inflate(R.menu.ujet_menu_exit, menu)
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, so observation is requested again each time the fragment returns
        // to the foreground.
        presenter?.observeMenuAndLanguage()
    }

    override fun showDate(dateTime: Date?) {
        val arguments = Bundle()
        // The next step receives the type string, the deflection type and the date; the date may
        // be null.
        arguments.putString("call_create_type", "Scheduled")
        arguments.putString("phone_deflection_type", deflectionType)
        arguments.putSerializable("scheduled_date", dateTime)
        val fragment = PhoneNumberInputFragment()
        fragment.arguments = arguments
        FragmentUtils.showFragment(this, fragment, "PhoneNumberInputFragment")
    }

    override fun finish() {
        getActivity()?.finish()
    }

    override fun showEmptyMessage() {
        // More than one back-stack entry means there is an earlier screen to pop back to; with one
        // or none the activity is closed.
        if (parentFragmentManager.backStackEntryCount > 1) {
            parentFragmentManager.popBackStack()
        } else {
            activity?.finish()
        }
    }

    override fun showKeyboard() {
        val activity = activity ?: return

        // The intent is captured before finish so the same launch can be repeated.
        val intent = activity.intent

        activity.finish()

        if (activity is UjetActivity) {
            // Still works after finish because finishing does not detach the fragment at once. A
            // UjetActivity host is relaunched with its own intent; any other host is restarted
            // through UjetInternal.
            startActivity(intent)
        } else {
            UjetInternal.startUjetActivity()
        }
    }

    override fun showTimeSlots(timeSlots: Array<String>, selectedIndex: Int) {
        // The picker settings are rebuilt on each call from the given slots and the preselected
        // index.
        val settings =
            PickerSettings.Builder().withBackgroundColor(ujetStyle().pickerBackgroundColor)
                .withItems(timeSlots, selectedIndex).build()
        picker?.apply {
            setSettings(settings)
            UjetViewStyler.stylePickerView(ujetStyle(), this)
            visibility = View.VISIBLE
        }

        // Hides the loading or error state once the list is shown.
        stateView?.visibility = View.INVISIBLE
        progressBar?.visibility = View.INVISIBLE
    }

    override fun scrollToBottom() {
        val activity = activity ?: return
        // isAdded keeps this from running after the fragment has left its activity; the task is
        // finished before UjetCsatActivity starts.
        if (isAdded) {
            ActivityUtils.finishTask(activity)
            UjetCsatActivity.STARTER.start(activity)
        }
    }

    override fun isAttached(): Boolean {
        return isAdded
    }

    override fun showTyping() {
        val activity = activity ?: return
        // A long toast with the menu-updated alert; nothing else on the screen changes.
        Toast.makeText(activity, R.string.ujet_menu_updated_alert, Toast.LENGTH_LONG).show()
    }

    override fun hideTyping() {
        // Loading state: text and spinner shown, picker hidden until showTimeSlots reveals it
        // again.
        stateView?.visibility = View.VISIBLE
        stateView?.setText(R.string.ujet_common_loading)
        progressBar?.visibility = View.VISIBLE
        picker?.visibility = View.INVISIBLE
    }

    override fun showSnackbar() {
        // Error state: message shown, spinner and picker hidden.
        stateView?.visibility = View.VISIBLE
        stateView?.setText(R.string.ujet_common_error)
        progressBar?.visibility = View.INVISIBLE
        picker?.visibility = View.INVISIBLE
    }

    override fun hideProgress() {
        val activity = activity ?: return
        // Same guard and order as scrollToBottom, but UjetSurveyActivity is started instead.
        if (isAdded) {
            ActivityUtils.finishTask(activity)
            UjetSurveyActivity.starter.start(activity)
        }
    }

    override fun clearInput() {
        // This is the only place the Next button becomes enabled.
        nextButton?.isEnabled = true
    }

    class Factory {
        fun create(deflectionType: String?): ScheduleTimePickerFragment {
            val arguments = Bundle()
            // The key must match the one read in onCreate.
            arguments.putString("schedule_call_deflection_type", deflectionType)
            val fragment = ScheduleTimePickerFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    companion object {
        /**
         * A single shared factory instance for callers.
         */
        val factory = Factory()
    }
}
