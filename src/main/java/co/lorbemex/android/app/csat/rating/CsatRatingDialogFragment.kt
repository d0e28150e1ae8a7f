/*
 * Runs a satisfaction-rating dialog that shows one of up to three inflated content views (rating,
 * feedback, sharable) inside a single base container, with only one visible at a time. The
 * fragment is its own RatingPresenter's AgentView: the AgentView overrides choose and fill the
 * visible view, while the rating bar listener, text watcher and submit click write the user's star
 * count and comment back into the presenter. Each inflated view gets a RatingViewHolder stored in
 * a map keyed by that view, and all lookups go through currentView or the specific view fields.
 * The host Context must implement SessionCallback, and onDestroyView drops every view reference
 * and holder.
 */
package co.lorbemex.android.app.csat.rating

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RatingBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.Keep

import co.lorbemex.android.BaseDialogFragment
import co.lorbemex.android.CsatRatingDialogFragment2
import co.lorbemex.android.ImageRequestBuilder
import co.lorbemex.android.NoOpImageLoader
import co.lorbemex.android.R
import co.lorbemex.android.RateSendHandler
import co.lorbemex.android.AgentView
import co.lorbemex.android.RatingFeedback
import co.lorbemex.android.RatingPresenter
import co.lorbemex.android.RatingSuccessDialog
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.SessionCallback
import co.lorbemex.android.common.ui.CircleImageView
import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler

class CsatRatingDialogFragment @Keep constructor() : BaseDialogFragment(), AgentView {

    companion object {
        /**
         * Indexed by rating minus one in setRatingValue, so ratings 1 to 5 map to indexes 0 to 4.
         */
        private val ratingScoreStrings = intArrayOf(R.string.ujet_rating_feedback_score_1,
                R.string.ujet_rating_feedback_score_2, R.string.ujet_rating_feedback_score_3,
                R.string.ujet_rating_feedback_score_4, R.string.ujet_rating_feedback_score_5)

        /**
         * Does nothing when the feedback view has not been inflated or holds no ujet_scroll_view;
         * otherwise scrolls vertically to the scroll view's own bottom edge coordinate.
         */
        private fun scrollToBottom(dialogFragment: CsatRatingDialogFragment) {
            dialogFragment.feedbackView
                    ?.findViewById<ScrollView>(R.id.ujet_scroll_view)
                    ?.run { scrollTo(0, bottom) }
        }

        /**
         * Shared submit handler for every inflated view: it hides the keyboard, syncs the star
         * count into the presenter, then either sends the rating or asks the presenter to show the
         * rating again.
         */
        private fun onSubmitClicked(dialogFragment: CsatRatingDialogFragment, button: View) {
            val context = dialogFragment.requireContext()
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            // The keyboard is hidden through the feedback field's window token, so when the
            // feedback view has no ujet_session_feedback nothing is hidden.
            if (inputMethodManager.isAcceptingText) {
                dialogFragment.feedbackView
                        ?.findViewById<View>(R.id.ujet_session_feedback)
                        ?.let { inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0) }
            }

            val presenter = dialogFragment.presenter
            // The submitting flag blocks a second send while one is in flight; it is set before
            // submitRating and cleared here only when there is no session.
            if (presenter != null && !presenter.submitting) {
                if (presenter.view.isAttached()) {
                    presenter.rating = presenter.view.getCount()
                }
                // Only a rating from 1 to 5 is sent; otherwise the view is refreshed
                val rating = presenter.rating
                if (rating in 1..5) {
                    presenter.submitting = true
                    if (presenter.view.isAttached()) {
                        // Passing true makes setSubmitEnabled disable the button and show its
                        // indicator, since that method treats the flag as a busy state.
                        presenter.view.setEnabled(presenter.submitting)
                    }
                    val session = presenter.communication
                    if (session != null) {
                        presenter.apiManager.submitRating(session.communicationType, session.id,
                                RatingFeedback(presenter.rating, presenter.comment),
                                RateSendHandler(session, presenter))
                    } else {
                        // With no session nothing is sent, so the flag is reset and the button
                        // becomes usable again.
                        presenter.submitting = false
                        if (presenter.view.isAttached()) {
                            presenter.view.setEnabled(presenter.submitting)
                        }
                    }
                } else {
                    // For example, a bar left at zero stars gives rating 0, which fails the range
                    // check and lands here.
                    presenter.showRating()
                }
            }
        }

        /**
         * Both user drags and programmatic changes from setRatingValue reach this; the float is
         * truncated, so 3.5 stars becomes 3.
         */
        private fun onRatingBarChanged(dialogFragment: CsatRatingDialogFragment,
                                       ratingBar: RatingBar,
                                       newRating: Float,
                                       fromUser: Boolean) {
            val presenter = dialogFragment.presenter ?: return
            val rating = newRating.toInt()
            // Comparing with the stored rating means a programmatic set to the value the presenter
            // already holds does not call showRating again.
            if (presenter.rating != rating) {
                presenter.rating = rating
                if (presenter.communication != null) {
                    presenter.showRating()
                }
            }
        }

        private fun onFeedbackFocusChange(dialogFragment: CsatRatingDialogFragment,
                                          view: View?,
                                          hasFocus: Boolean) {
            // The scroll runs 300 ms after the field gains focus, on a Handler bound to the
            // calling thread's looper.
            if (hasFocus) {
                Handler().postDelayed({ scrollToBottom(dialogFragment) }, 300)
            }
        }
    }

    /**
     * One listener instance is attached to the submit button of every inflated view.
     */
    private val submitClickListener = View.OnClickListener { onSubmitClicked(this, it) }

    private val ratingBarListener = RatingBar.OnRatingBarChangeListener { bar,
                                                                          rating,
                                                                          fromUser ->
        onRatingBarChanged(this, bar, rating, fromUser)
    }

    /**
     * A single watcher is added to every feedback EditText, so all of them write into the same
     * presenter comment.
     */
    private val feedbackWatcher = FeedbackTextWatcher()

    private var presenter: RatingPresenter? = null
    private var layoutInflater: LayoutInflater? = null
    private var baseView: ViewGroup? = null
    private var ratingView: ViewGroup? = null
    private var feedbackView: ViewGroup? = null
    private var sharableRatingView: ViewGroup? = null
    private var currentView: View? = null

    /**
     * Keyed by the root ViewGroup returned from inflateRatingView; a null currentView simply finds
     * no holder.
     */
    private val viewHolders = HashMap<View?, RatingViewHolder>()

    private var listener: SessionCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching to a host that is not a SessionCallback fails here with ClassCastException.
        listener =
                if (context is SessionCallback) {
                    context
                } else {
                    throw ClassCastException("$context should implement " +
                            "OnCsatRatingListener")
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        layoutInflater = LayoutInflater.from(activity)

        val localRepository = LocalRepository.getInstance(
                requireContext(), ServiceProvider.provideConfiguration())
        // The presenter gets this fragment as its view, so its calls come back into the AgentView
        // overrides below.
        presenter = RatingPresenter(localRepository, apiManager(), this)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated without a parent; showView later adds the content views as its children.
        baseView = layoutInflater?.inflate(R.layout.ujet_dialog_base_rating, null) as ViewGroup?

        val ratingView = inflateRatingView(R.layout.ujet_dialog_rating)
        // The rating view is shown before the dialog is built, so the base view already has a
        // visible child.
        showView(ratingView)
        this.ratingView = ratingView

        val dialogBuilder = createRouter().setTitle(R.string.ujet_rating_title)
        dialogBuilder.contentView = baseView
        dialogBuilder.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogBuilder.gravity = Gravity.CENTER
        // Not cancelable, so back or outside touches do not close the dialog.
        return dialogBuilder
                .setCancelable(false)
                .build()
    }

    /**
     * Clearing the fields lets showAgentDetails and showAgentStatus re-inflate their views lazily,
     * but ratingView is only inflated in onCreateDialog.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        baseView = null
        ratingView = null
        feedbackView = null
        sharableRatingView = null
        currentView = null

        listener = null

        viewHolders.clear()
    }

    override fun onResume() {
        super.onResume()

        // The agent is reloaded on every resume, not only on first display.
        presenter?.loadAgent()
    }

    /**
     * Returns 0 when the current view has no holder; otherwise the bar's star count truncated to
     * an int.
     */
    override fun getCount(): Int {
        val holder = viewHolders[currentView] ?: return 0
        return if (currentView == null) {
            0
        } else {
            holder.ratingBar.rating.toInt()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        val holder = viewHolders[currentView] ?: return
        setSubmitEnabled(holder, enabled)
    }

    override fun isAttached(): Boolean {
        return isAdded
    }

    /**
     * The isStateSaved guard keeps show from committing a transaction after state is saved, which
     * would throw; when it fails, nothing is shown or dismissed.
     */
    override fun refresh() {
        val manager = fragmentManager
        if (isAdded && manager != null && !isStateSaved) {
            CsatRatingDialogFragment2().show(manager, "CsatRetryDialogFragment")

            dismiss()
        }
    }

    override fun showAgentList() {
        // Does nothing after onDestroyView, since the listener is cleared there.
        listener?.onCallStarted()
    }

    override fun hideAgent() {
        val manager = fragmentManager
        if (isAdded && manager != null && !isStateSaved) {
            RatingSuccessDialog().show(manager, "CsatSuccessDialogFragment")

            dismiss()
        }
    }

    override fun dismissDialog() {
        // No-op
    }

    /**
     * The feedback view is inflated on first use and reused afterwards.
     */
    override fun showAgentDetails(agent: Agent?, rating: Int, comment: String?, enabled: Boolean) {
        if (feedbackView == null) {
            feedbackView = inflateRatingView(R.layout.ujet_dialog_rating_feedback)
        }
        val holder = viewHolders[feedbackView] ?: return
        setRatingValue(holder, rating)
        val feedback = holder.feedback
        feedback?.apply {
            UjetViewStyler.styleSecondaryEditText(ujetStyle(), this)
            // With an empty comment only the hint changes: rating 5 picks the placeholder_5 text
            // and any other rating the general placeholder.
            if (TextUtils.isEmpty(comment)) {
                setHint(if (rating == 5) {
                    R.string.ujet_rating_feedback_placeholder_5
                } else {
                    R.string.ujet_rating_feedback_placeholder
                })
            } else if (text.toString() != comment) {
                setText(comment)
            }
        }
        loadAgentAvatar(holder, agent)
        setSubmitEnabled(holder, enabled)
        feedbackView?.let { showView(it) }
    }

    /**
     * Updates whichever view is current; sharable and feedback layouts may lack a name view, so
     * only the avatar changes there.
     */
    override fun showAgent(agent: Agent?) {
        val holder = viewHolders[currentView] ?: return
        if (holder.agentName != null) {
            bindAgentName(holder, agent)
        }

        loadAgentAvatar(holder, agent)
    }

    /**
     * Always targets the rating view inflated in onCreateDialog and makes it visible.
     */
    override fun showAgentAt(agent: Agent?, rating: Int) {
        val holder = viewHolders[ratingView] ?: return
        setRatingValue(holder, rating)
        bindAgentName(holder, agent)
        loadAgentAvatar(holder, agent)
        ratingView?.let { showView(it) }
    }

    override fun showAgentStatus(agent: Agent?, rating: Int, enabled: Boolean) {
        // Inflated lazily like the feedback view; this path binds no agent name.
        if (sharableRatingView == null) {
            sharableRatingView = inflateRatingView(R.layout.ujet_dialog_rating_sharable)
        }
        val holder = viewHolders[sharableRatingView] ?: return
        setRatingValue(holder, rating)
        loadAgentAvatar(holder, agent)
        setSubmitEnabled(holder, enabled)
        sharableRatingView?.let { showView(it) }
    }

    /**
     * Only the feedback view's holder is used, so counts do nothing until that view exists.
     */
    override fun showCount(count: Int) {
        val holder = viewHolders[feedbackView] ?: return
        val limit = holder.feedbackLimit
        limit?.let { UjetViewStyler.styleSecondaryText(ujetStyle(), it) }

        // Below 225 the counter is hidden and submit is fully usable; from 225 to 255, e.g. 240,
        // it shows 240 of 255 in the normal text color.
        if (count >= 225) {
            if (count <= 255) {
                val text = resources.getString(
                        R.string.ujet_rating_feedback_limit, count.toString(), "255")
                limit?.text = text
                limit?.run {
                    if (currentTextColor != ujetStyle().colorText) {
                        setTextColor(ujetStyle().colorText)
                    }
                }
            } else {
                val text = resources.getString(
                        R.string.ujet_rating_feedback_limit_over, count.toString(),
                        "255")
                limit?.text = text
                limit?.run {
                    if (currentTextColor != ujetStyle().colorError) {
                        setTextColor(ujetStyle().colorError)
                    }
                }
            }
            limit?.visibility = View.VISIBLE

            // Over the limit the button is dimmed to half opacity and made unclickable rather than
            // disabled, so setSubmitEnabled's state is left alone.
            holder.submitButton
                    ?.setAlpha(if (count > 255) {
                        0.5f
                    } else {
                        1f
                    })
            holder.submitButton?.isClickable = !(count > 255)
        } else {
            limit?.visibility = View.GONE
            holder.submitButton?.setAlpha(1f)
            holder.submitButton?.isClickable = true
        }
    }

    fun bindAgentName(holder: RatingViewHolder, agent: Agent?) {
        val agentName = holder.agentName ?: return
        UjetViewStyler.styleSecondaryText(ujetStyle(), agentName)
        // A null agent or null display name clears the name to an empty string.
        agentName.text = agent?.displayName ?: ""
    }

    private fun showView(view: View) {
        // Reference equality: showing the view that is already current is a no-op.
        if (currentView === view) {
            return
        }

        baseView?.let {
            // Content views are inflated without a root, so a null parent means the view has not
            // been added to the base yet.
            if (view.parent == null) {
                it.addView(view)
            }

            // Exactly one child ends up visible; the background style is reapplied each time a
            // view is shown.
            for (index in 0 until it.childCount) {
                val child = it.getChildAt(index)
                if (child === view) {
                    child.visibility = View.VISIBLE
                    UjetViewStyler.styleDialogBackground(ujetStyle(), child)
                } else {
                    child.visibility = View.GONE
                }
            }
        }

        currentView = view
    }

    /**
     * Each layout passed in must contain ujet_session_rate_bar with a LayerDrawable progress
     * drawable, plus the avatar and rating title views, or this throws; the name, feedback, limit
     * and button views are optional.
     */
    private fun inflateRatingView(layoutId: Int): ViewGroup {
        val view = layoutInflater?.inflate(layoutId, null) as ViewGroup
        val agentName = view.findViewById<TextView>(R.id.ujet_agent_name)
        val agentAvatar = view.findViewById<CircleImageView>(R.id.ujet_agent_avatar)
        val ratingBar = view.findViewById<RatingBar>(R.id.ujet_session_rate_bar)
        ratingBar.onRatingBarChangeListener = ratingBarListener
        val ratingDrawable = ratingBar.progressDrawable as LayerDrawable
        // Tints the empty star layer with the rating background color and both filled layers with
        // the primary color.
        ratingDrawable.findDrawableByLayerId(android.R.id.background)
                .setColorFilter(ujetStyle().ratingStarBackgroundColor, PorterDuff.Mode.SRC_IN)
        ratingDrawable.findDrawableByLayerId(android.R.id.progress)
                .setColorFilter(ujetStyle().colorPrimary, PorterDuff.Mode.SRC_IN)
        ratingDrawable.findDrawableByLayerId(android.R.id.secondaryProgress)
                .setColorFilter(ujetStyle().colorPrimary, PorterDuff.Mode.SRC_IN)
        val ratingTitle = view.findViewById<TextView>(R.id.ujet_rating_title)
        val feedbackLimit = view.findViewById<TextView>(R.id.ujet_session_feedback_limit)
        val feedback = view.findViewById<EditText>(R.id.ujet_session_feedback)
        feedback?.run {
            addTextChangedListener(feedbackWatcher)
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                onFeedbackFocusChange(this@CsatRatingDialogFragment, v, hasFocus)
            }
        }

        val submitButton = view.findViewById<FancyButton>(R.id.ujet_rate_button)
        submitButton?.run {
            UjetViewStyler.stylePrimaryButton(ujetStyle(), this)
            setOnClickListener(submitClickListener)
        }

        val holder = RatingViewHolder(feedbackLimit = feedbackLimit,
                submitButton = submitButton,
                feedback = feedback,
                ratingBar = ratingBar,
                agentAvatar = agentAvatar,
                agentName = agentName,
                ratingTitle = ratingTitle)
        viewHolders[view] = holder

        return view
    }

    /**
     * A null agent gets the sample drawable; otherwise the avatar URL is loaded, falling back to a
     * NoOpImageLoader when there is no activity and to the sample drawable on error.
     */
    private fun loadAgentAvatar(holder: RatingViewHolder, agent: Agent?) {
        if (agent == null) {
            holder.agentAvatar.setImageResource(R.drawable.ujet_agent_sample)
        } else {
            val imageLoader = activity?.let { ImageRequestBuilder(it) }
                    ?: NoOpImageLoader()
            imageLoader.fromPath(agent.avatarUrl)
                    .error(R.drawable.ujet_agent_sample)
                    .into(holder.agentAvatar)
        }
    }

    private fun setRatingValue(holder: RatingViewHolder, rating: Int) {
        // Setting the bar fires ratingBarListener, which is how a presenter-supplied rating
        // reaches onRatingBarChanged.
        holder.ratingBar.rating = rating.toFloat()
        // A rating of 0 leaves the title text untouched; a rating of 3 reads index 2, the score_3
        // string.
        if (rating > 0) {
            val stringId = ratingScoreStrings[rating - 1]
            val ratingText = resources.getString(stringId)
            holder.ratingTitle.text = ratingText
            UjetViewStyler.styleSecondaryText(ujetStyle(), holder.ratingTitle)
        }
    }

    /**
     * The flag is a busy state: true disables the button and shows its indicator, false re-enables
     * it and hides the indicator.
     */
    private fun setSubmitEnabled(holder: RatingViewHolder, enabled: Boolean) {
        holder.submitButton?.isEnabled = !enabled
        holder.submitButton?.setIndicatorVisible(enabled)
    }

    private inner class FeedbackTextWatcher: TextWatcher {

        /**
         * After each edit the whole text becomes the presenter's comment and its length feeds
         * showCount, which drives the 225 and 255 thresholds.
         */
        override fun afterTextChanged(s: Editable) {
            val ratingPresenter = presenter ?: return
            val feedback = s.toString()
            ratingPresenter.comment = feedback
            if (ratingPresenter.view.isAttached()) {
                ratingPresenter.view.showCount(feedback.length)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // No-op
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // No-op
        }
    }

    /**
     * Nullable fields hold views that only some layouts contain; the non-null ones are required by
     * inflateRatingView.
     */
    data class RatingViewHolder(
            val submitButton: FancyButton?,
            val feedback: EditText?,
            val feedbackLimit: TextView?,
            val ratingBar: RatingBar,
            val ratingTitle: TextView,
            val agentName: TextView?,
            val agentAvatar: CircleImageView)
}
