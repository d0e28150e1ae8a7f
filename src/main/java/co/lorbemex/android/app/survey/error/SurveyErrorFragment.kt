/*
 * Shows the survey error screen with Skip and Resend buttons for a SurveyRetryState passed by name
 * in the arguments. onCreate builds a SurveyPresenter around this fragment as its ChatView3, and
 * the presenter and the click handlers call back into it. Resend depends on the error type: a send
 * failure resends the stored answers, a load failure swaps in a fresh SurveyFragment, and any
 * other state exits the survey. Exiting goes to the host through SurveyListener, so the hosting
 * activity must implement it or onAttach throws.
 */
package co.lorbemex.android.app.survey.error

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
import co.lorbemex.android.ChatView3
import co.lorbemex.android.FragmentUtils
import co.lorbemex.android.R
import co.lorbemex.android.RatingCallback
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.SurveyListener
import co.lorbemex.android.SurveyPresenter
import co.lorbemex.android.SurveyRetryState
import co.lorbemex.android.SurveySubmitter
import co.lorbemex.android.app.survey.rating.SurveyFragment
import co.lorbemex.android.app.survey.success.SurveySuccessFragment
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler

class SurveyErrorFragment @Keep constructor() : BaseFragment(),
    ChatView3 {
    private lateinit var presenter: SurveyPresenter
    /**
     * Stays NONE when there are no arguments or no stored name; it is passed to the presenter and
     * read back from there in onResendClicked.
     */
    private var errorType: SurveyRetryState = SurveyRetryState.NONE
    private var listener: SurveyListener? = null
    private var resendButton: FancyButton? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast failure is rethrown with a message naming the context that lacks
        // SurveyListener.
        try {
            listener = context as SurveyListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context should implement SurveyListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = activity?.applicationContext ?: return

        if (arguments != null) {
            // SurveyRetryState.valueOf throws IllegalArgumentException for a name that matches no
            // constant.
            val errorTypeName = arguments!!.getString(KEY_ERROR_TYPE)
            errorType = if (errorTypeName != null)
                SurveyRetryState.valueOf(errorTypeName)
            else
                SurveyRetryState.NONE
        }

        presenter = SurveyPresenter(
            this,
            LocalRepository.getInstance(context, ServiceProvider.provideConfiguration()),
            ServiceProvider.provideUseCaseHandler(),
            ServiceProvider.provideRequestHandler(context),
            errorType
        )
        // Needed for onCreateOptionsMenu to be called, which adds the exit item.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(
            R.layout.ujet_fragment_survey_error, container,
            false
        )
        val style = uiStyle
        view.setBackgroundColor(style.primaryBackgroundColor)

        val title = view.findViewById<TextView>(R.id.title)
        UjetViewStyler.overrideTypeface(uiStyle, title)
        UjetViewStyler.stylePrimaryText(uiStyle, title)

        val description = view.findViewById<TextView>(R.id.description)
        UjetViewStyler.overrideTypeface(uiStyle, description)
        UjetViewStyler.styleSecondaryText(uiStyle, description)

        view.findViewById<FancyButton>(R.id.ujet_survey_skip).let {
            UjetViewStyler.styleInvertedButton(uiStyle, it)
            // The click handlers live in the companion object and receive this fragment to reach
            // its presenter.
            it.setOnClickListener { onSkipClicked(this) }
        }

        view.findViewById<FancyButton>(R.id.ujet_survey_resend).let {
            UjetViewStyler.stylePrimaryButton(uiStyle, it)
            it.setOnClickListener { onResendClicked(this) }
            resendButton = it
        }

        return view
    }

    override fun onDestroy() {
        listener = null
        resendButton = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var ret = false
        when (item.itemId) {
            // Handled like the Skip button, by calling the presenter's showProgress.
            R.id.ujet_menu_item_exit -> {
                presenter.showProgress()
                ret = true
            }
            else -> {
                ret = super.onOptionsItemSelected(item)
            }
        }
        return ret
    }

    override fun onResume() {
        super.onResume()

        presenter.hideProgress()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.ujet_menu_exit, menu)
    }

    override fun isAttached(): Boolean = isAdded

    override fun setSending(sending: Boolean) {
        // Null before onCreateView and after onDestroy, so the call is then ignored.
        if (resendButton == null) {
            return
        }
        // While sending, the button is disabled and shows its indicator, which blocks repeated
        // resends.
        resendButton!!.isEnabled = !sending
        resendButton!!.setIndicatorVisible(sending)
    }

    /**
     * Despite the name, replaces this screen with a new SurveyFragment and clears the back stack;
     * it is ignored when the fragment is not added.
     */
    override fun hideProgress() {
        if (!isAdded) {
            return
        }

        FragmentUtils.replaceFragmentClearingBackStack(this, SurveyFragment(),
            "SurveyFragment")
    }

    /**
     * Despite the name, asks the host activity to finish the survey and return.
     */
    override fun showProgress() {
        listener?.returnToUjet()
    }

    override fun showMessage(title: String?) {
        if (!isAdded) {
            return
        }

        val fragment = SurveySuccessFragment()
        val args = Bundle()
        // The message reaches SurveySuccessFragment under the "extra_message" argument key.
        args.putString("extra_message", title)
        fragment.arguments = args

        FragmentUtils.replaceFragmentClearingBackStack(this, fragment, "SurveySuccessFragment")
    }

    companion object {
        private fun onSkipClicked(args: SurveyErrorFragment) {
            args.presenter.showProgress()
        }

        /**
         * Resending the answers needs a stored rating for the communication type and id; without
         * one, no request is made after setSending(true).
         */
        private fun onResendClicked(args: SurveyErrorFragment) {
            val presenter = args.presenter
            when (presenter.errorType) {
                SurveyRetryState.RE_TRY_SEND_SURVEY_DATA -> {
                    // Resend survey answers
                    presenter.view.setSending(true)
                    val comm = presenter.localRepository.rateRepository.rating
                    if (comm != null) {
                        // The presenter's answers are cast to HashMap<Int, String> for
                        // SurveyValues, and RatingCallback gets the presenter to report the
                        // outcome.
                        presenter.useCaseHandler.executeWithCallback(presenter.sendSurvey,
                            SurveySubmitter.SurveyValues(comm.communicationType, comm.id, presenter.answers as HashMap<Int, String>),
                            RatingCallback(presenter))
                    }
                }
                SurveyRetryState.RE_TRY_GET_SURVEY_DATA -> // Reload the survey fragment
                    presenter.view.hideProgress()
                else -> // Nothing to retry, so exit the survey
                    presenter.showProgress()
            }
        }

        /**
         * Argument key holding the SurveyRetryState name that onCreate converts with valueOf.
         */
        private const val KEY_ERROR_TYPE = "survey_error_type"
    }
}
