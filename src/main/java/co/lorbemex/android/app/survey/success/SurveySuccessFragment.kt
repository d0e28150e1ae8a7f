/*
 * Shows the closing screen after a survey: a message from the fragment arguments, or a default
 * sign-off string, above an exit button, plus an exit item in the options menu. The host context
 * must implement SurveyListener, which onAttach checks. The button and the menu item both call
 * refresh on presenter.view. The fragment's own refresh hands control to the listener until
 * onDestroy clears it.
 */
package co.lorbemex.android.app.survey.success

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.Keep

import co.lorbemex.android.BaseFragment
import co.lorbemex.android.R
import co.lorbemex.android.SmartActionCallback
import co.lorbemex.android.SurveyListener
import co.lorbemex.android.ViewHolder
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler

class SurveySuccessFragment @Keep constructor() : BaseFragment(), SmartActionCallback {
    private lateinit var presenter: ViewHolder

    private var message: String? = null

    private var listener: SurveyListener? = null

    /**
     * Does nothing once onDestroy has set listener to null, because of the safe call.
     */
    override fun refresh() {
        listener?.returnToUjetAfterSurvey()
    }

    override fun isAttached(): Boolean = isAdded

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The failed cast is caught and rethrown so that a host that does not implement
        // SurveyListener fails at attach time, with a message naming the context.
        listener = try {
            context as SurveyListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context should implement SurveyListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null when there are no arguments or no extra_message entry, and onCreateView
        // then falls back to the default sign-off text.
        message = arguments?.getString("extra_message")

        presenter = ViewHolder(this)

        // Without this call onCreateOptionsMenu is never invoked, so the exit menu item would not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.ujet_menu_exit, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.ujet_fragment_survey_success, container, false)
        view.setBackgroundColor(ujetStyle().primaryBackgroundColor)

        val messageView = view.findViewById<TextView>(R.id.message)
        UjetViewStyler.styleSecondaryText(ujetStyle(), messageView)
        messageView.text = message ?: getString(R.string.ujet_survey_sign_off_text)

        val exitButton = view.findViewById<FancyButton>(R.id.exit_button)
        UjetViewStyler.stylePrimaryButton(ujetStyle(), exitButton)
        // The method reference fits the click listener because onExitButtonClick takes the clicked
        // View.
        exitButton.setOnClickListener(::onExitButtonClick)
        return view
    }

    override fun onDestroy() {
        listener = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.ujet_menu_item_exit -> {
                presenter.view.refresh()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onExitButtonClick(view: View) {
        presenter.view.refresh()
    }
}
