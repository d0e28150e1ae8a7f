/*
 * Shows a non-cancelable dialog that offers to resend a pending satisfaction rating or skip it.
 * The fragment acts as the view for a RatingState, which holds the repository, the API manager and
 * the current rating. onResume asks it to load that state. The resend button submits the rating
 * through the API with a RateCallback, and skip clears the stored rating data. The hosting context
 * must implement SessionCallback, which is told to continue once the rating is dismissed.
 */
package co.lorbemex.android

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler

class CsatRatingDialogFragment2 : BaseDialogFragment(), RateView {
    private var presenter: RatingState? = null
    private var resendButton: FancyButton? = null
    private var listener: SessionCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails fast at attach time if the host can't receive the dismissal callback, so later
        // listener calls never have to deal with a wrong host type.
        listener = if (context !is SessionCallback) {
            throw ClassCastException(
                "$context should implement OnCsatRatingListener"
            )
        } else {
            context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is built in onCreate, after attach, so requireContext() is available; it
        // receives this fragment as its view.
        presenter = RatingState(
            LocalRepository.getInstance(
                requireContext(),
                ServiceProvider.provideConfiguration()
            ),
            apiManager(),
            this
        )
    }

    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        val builder = createRouter()
        builder.contentId = R.layout.ujet_dialog_rating_resend
        builder.height = ViewGroup.LayoutParams.WRAP_CONTENT
        builder.gravity = Gravity.CENTER
        val dialog = builder
            .setCancelable(false)
            .build()

        val titleView = dialog.findViewById<TextView>(R.id.title)
        UjetViewStyler.overrideTypeface(ujetStyle(), titleView)
        UjetViewStyler.stylePrimaryText(ujetStyle(), titleView)

        val skipButton = dialog.findViewById<View>(R.id.ujet_rating_skip) as FancyButton
        UjetViewStyler.styleInvertedButton(ujetStyle(), skipButton)

        resendButton = dialog.findViewById(R.id.ujet_rating_resend)
        resendButton?.let { button ->
            button.setOnClickListener { onResendClicked(it) }
            UjetViewStyler.stylePrimaryButton(ujetStyle(), button)
        }

        val descriptionView = dialog.findViewById<TextView>(R.id.description)
        UjetViewStyler.overrideTypeface(ujetStyle(), descriptionView)
        UjetViewStyler.styleSecondaryText(ujetStyle(), descriptionView)

        skipButton.setOnClickListener { onSkipClicked(it) }

        return dialog
    }

    /**
     * Drops the references to the button and the host when the view goes away; callbacks that
     * arrive later find null and do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        resendButton = null
        listener = null
    }

    override fun onResume() {
        super.onResume()
        presenter?.loadRatingState()
    }

    private fun onResendClicked(view: View) {
        // The loading state is shown only while the fragment is still added, since the click may
        // arrive after it has been detached.
        val presenter = presenter ?: return
        if (presenter.view.isFragmentAdded()) {
            presenter.view.showLoading(true)
        }
        // Feedback is only kept for scores below 5
        presenter.feedback = if (presenter.rating < 5) presenter.feedback else ""
        // Feedback is normalized before this check, but nothing is submitted until the presenter
        // has loaded rating info.
        val rating = presenter.rateInfo ?: return
        presenter.apiManager.submitRating(
            rating.communicationType,
            rating.id,
            RatingFeedback(presenter.rating, presenter.feedback),
            RateCallback(rating, presenter)
        )
    }

    private fun onSkipClicked(view: View) {
        val presenter = presenter ?: return
        // Skipping clears the stored rating data first, then, if the fragment is still added,
        // notifies the host through onRatingDismissed.
        presenter.localRepository.rateRepository.clearRatingData()
        if (presenter.view.isFragmentAdded()) {
            presenter.view.onRatingDismissed()
        }
    }

    /**
     * Disables the resend button while a request is in flight and toggles its progress indicator
     * to match.
     */
    override fun showLoading(isLoading: Boolean) {
        resendButton?.isEnabled = !isLoading
        resendButton?.setIndicatorVisible(isLoading)
    }

    override fun isFragmentAdded(): Boolean = isAdded

    /**
     * Swaps this dialog for the success dialog; the manager is read before dismissing, and nothing
     * happens once the fragment is detached.
     */
    override fun showSuccessDialog() {
        val fragmentManager = fragmentManager
        if (fragmentManager != null && isAdded) {
            dismiss()
            RatingSuccessDialog().show(
                fragmentManager, "CsatSuccessDialogFragment"
            )
        }
    }

    /**
     * Tells the host to continue the session; after onDestroyView the listener is null, so this
     * does nothing.
     */
    override fun onRatingDismissed() {
        listener?.onCallStarted()
    }

    override fun dismissDialog() {
        // No-op
    }
}
