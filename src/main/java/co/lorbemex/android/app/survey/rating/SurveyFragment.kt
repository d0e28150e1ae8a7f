/*
 * Shows a survey as a vertical stack of question views and collects the answers for the presenter
 * that drives it. onCreate builds SurveyPresenter2 with this fragment as its first argument, and
 * onResume asks it to load the survey. The presenter then calls the show…Question methods. Each
 * one inflates a layout, wires its inputs to putAnswer or onAnswerChanged, and places the view
 * below the previous one through lastViewId. The submit button and the exit item both check the
 * required rating before sendSurvey. The result replaces this fragment with a success or error
 * screen, or hands control back through SurveyListener.
 */
package co.lorbemex.android.app.survey.rating

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import co.lorbemex.android.ApiGateway
import co.lorbemex.android.BaseFragment
import co.lorbemex.android.FragmentUtils
import co.lorbemex.android.Injector
import co.lorbemex.android.MenuView
import co.lorbemex.android.SurveyListener
import co.lorbemex.android.SurveyPresenter2
import co.lorbemex.android.SurveyRetryState
import co.lorbemex.android.SurveyUseCase
import co.lorbemex.android.ValidAnswer
import co.lorbemex.android.R
import co.lorbemex.android.app.survey.error.SurveyErrorFragment
import co.lorbemex.android.app.survey.success.SurveySuccessFragment
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.libs.flowLayout.FlowLayout
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetStyle
import co.lorbemex.android.ui.style.UjetViewStyler
import co.lorbemex.android.ui.util.DesignUtil
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.Ref
import java.util.ArrayList
import java.util.HashMap

class SurveyFragment @Keep constructor() : BaseFragment(), MenuView {

  /**
   * Set only in onCreate, and only when an activity is present; every later lifecycle and click
   * path reads it without a check.
   */
  private lateinit var presenter: SurveyPresenter2
  /**
   * Holds only the adapter of the most recent numeric scale question, so its selectedButton tracks
   * the selection of that question alone.
   */
  private var numericScaleAdapter: NumericScaleAdapter? = null
  private var containerLayout: RelativeLayout? = null
  private var submitButton: FancyButton? = null
  /**
   * Holds the bar of the rating question (from showRatingQuestion) so updateRatingState can
   * recolor it later; star rating questions are not stored here.
   */
  private var ratingBar: RatingBar? = null
  private var requiredView: TextView? = null
  private var listener: SurveyListener? = null
  /**
   * Id of the last question view added to containerLayout. Int.MIN_VALUE is the sentinel for "none
   * yet", so the first view gets no BELOW rule and every later one is anchored under its
   * predecessor.
   */
  private var lastViewId = Int.MIN_VALUE
  /**
   * Maps question id to its free-form field so the submit click can read every typed answer at
   * once.
   */
  private val freeFormEditTexts = HashMap<Int, EditText>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Without an activity the method returns before presenter is assigned.
    val appContext = activity?.applicationContext ?: return

    val localRepository = LocalRepository.getInstance(appContext, Injector.provideConfiguration())
    val useCaseHandler = Injector.provideUseCaseHandler()
    val apiClient = Injector.provideApiClient(appContext)
    // Shared gateway instance, created on first use
    if (ApiGateway.instance == null) {
      ApiGateway.instance = ApiGateway(apiClient)
    }
    val getSurvey = SurveyUseCase(ApiGateway.instance!!)
    val sendSurvey = Injector.provideRequestHandler(appContext)

    presenter = SurveyPresenter2(
        this,
        localRepository,
        useCaseHandler,
        getSurvey,
        sendSurvey
    )
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The host context must implement SurveyListener. A failed cast is rethrown with a message
    // naming the context, so a wrong host fails at attach time rather than on the first callback.
    listener = try {
      context as SurveyListener
    } catch (e: ClassCastException) {
      throw ClassCastException("$context should implement SurveyListener")
    }
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.ujet_menu_exit, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The exit item goes through the same required-rating check as the submit button, but calls
    // sendSurvey with true where the submit path passes false.
    return if (item.itemId == R.id.ujet_menu_item_exit) {
      // A required rating that is still missing is highlighted instead of leaving
      if (presenter.isRatingRequired && !presenter.isHasAnswer) {
        // Passing requestChildFocus = true brings the rating bar into view, and isValid = false
        // paints its outline in the danger color and shows the required marker.
        presenter.view.updateRatingState(true, false)
      } else {
        presenter.sendSurvey(true)
      }
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val root = inflater.inflate(R.layout.ujet_fragment_survey_rating, container, false)
    root.setBackgroundColor(ujetStyle().primaryBackgroundColor)
    containerLayout = root.findViewById(R.id.main_layout)
    // The styled button must be assigned before resetViews runs below, because resetViews installs
    // its click listener through submitButton and would set nothing if it were still null.
    submitButton = root.findViewById<FancyButton>(R.id.submit_button)?.apply {
      UjetViewStyler.stylePrimaryButton(ujetStyle(), this)
    }
    // Clears any question views and stale free-form references left from an earlier view, then
    // wires the submit click.
    resetViews()
    setHasOptionsMenu(true)
    return root
  }

  override fun onDestroy() {
    // Drops the adapter's selected button and items along with every stored view, so nothing from
    // this fragment's views outlives it through these fields.
    numericScaleAdapter?.selectedButton = null
    numericScaleAdapter?.clear()
    numericScaleAdapter = null
    freeFormEditTexts.clear()
    submitButton = null
    containerLayout?.removeAllViews()
    containerLayout = null
    ratingBar = null
    requiredView = null
    listener = null
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    // The survey is requested on every resume, not only the first, so each return to the fragment
    // starts a new load through the presenter.
    presenter.loadSurvey()
  }

  override fun isAttached(): Boolean {
    return isAdded
  }

  override fun setLoading(loading: Boolean) {
    if (!isAdded) {
      return
    }
    // The button's enabled state is set straight from the flag the presenter passes in.
    submitButton?.isEnabled = loading
  }

  override fun setRefreshing(refreshing: Boolean) {
    if (!isAdded) {
      return
    }
    // The button shows its progress indicator while the presenter reports a refresh.
    submitButton?.setIndicatorVisible(refreshing)
  }

  override fun showEmptyState() {
    // An empty survey has nothing to show, so control goes back to the host through
    // SurveyListener.
    listener?.returnToUjet()
  }

  override fun showSuccess(message: String?) {
    if (!isAdded) {
      return
    }
    // Replacing while clearing the back stack means back from the success screen does not return
    // to the finished survey; the message travels under "extra_message".
    FragmentUtils.replaceFragmentClearingBackStack(
        this, SurveySuccessFragment().apply {
      arguments = Bundle().apply {
        putString(
            "extra_message",
            message
        )
      }
    }, "SurveySuccessFragment"
    )
  }

  override fun showError(errorType: SurveyRetryState) {
    if (!isAdded) {
      return
    }
    // The retry state is passed by its enum name under "survey_error_type", so the error screen
    // must map that string back to a SurveyRetryState.
    FragmentUtils.replaceFragmentClearingBackStack(
        this, SurveyErrorFragment().apply {
      arguments = Bundle().apply { putString("survey_error_type", errorType.name) }
    }, "SurveyErrorFragment"
    )
  }

  override fun showRatingQuestion(questionId: Int, displayText: String) {
    if (!isAdded) {
      return
    }
    // Inflate rating layout XML and start bind its views
    val root = LayoutInflater.from(context).inflate(R.layout.ujet_csat_rating_layout, null)
    root.findViewById<TextView>(R.id.rating_title).apply {
      // The trailing " *" marks this rating as the required question.
      text = "$displayText *"
      UjetViewStyler.styleSurveyTitleText(ujetStyle(), this)
      visibility = View.VISIBLE
    }
    requiredView = root.findViewById(R.id.required_view)
    ratingBar = root.findViewById<RatingBar>(R.id.rating_bar).apply {
      // This listener passes true as the first argument of onAnswerChanged, while the star rating
      // question passes false. A 3.5 star value is sent as 3, because toInt truncates.
      setOnRatingBarChangeListener { _, value, _ ->
        presenter.onAnswerChanged(
            true,
            value.toInt(),
            questionId
        )
      }
      // The three layers are tinted separately: the background layer carries the star outline
      // color that updateRatingState later swaps, and both fill layers use the primary color.
      val ratingDrawable = progressDrawable as LayerDrawable
      (ratingDrawable.findDrawableByLayerId(android.R.id.background)).setColorFilter(
          ujetStyle().surveyStarColor,
          PorterDuff.Mode.SRC_IN
      )
      (ratingDrawable.findDrawableByLayerId(android.R.id.progress)).setColorFilter(
          ujetStyle().colorPrimary,
          PorterDuff.Mode.SRC_IN
      )
      (ratingDrawable.findDrawableByLayerId(android.R.id.secondaryProgress)).setColorFilter(
          ujetStyle().colorPrimary,
          PorterDuff.Mode.SRC_IN
      )
    }
    val layoutParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
    ).apply {
      topMargin = resources.getDimensionPixelSize(R.dimen.ujet_survey_top_margin)
      if (lastViewId != Int.MIN_VALUE) {
        addRule(RelativeLayout.BELOW, lastViewId)
      }
    }
    // A fresh id is generated per question so the next question can be placed BELOW this one.
    lastViewId = View.generateViewId()
    root.id = lastViewId
    containerLayout?.addView(root, layoutParams)
  }

  override fun updateRatingState(requestChildFocus: Boolean, isValid: Boolean) {
    ratingBar?.let {

      if (requestChildFocus) {
        // Asking the parent to give focus to the bar lets a scrolling container bring the
        // highlighted rating into view.
        it.parent.requestChildFocus(it, it)
      }

      // Colors the star rating outline with the danger color if not valid
      val ratingDrawable = it.progressDrawable as LayerDrawable
      (ratingDrawable.findDrawableByLayerId(android.R.id.background)).setColorFilter(
          if (isValid) ujetStyle().surveyStarColor else ujetStyle().colorDanger,
          PorterDuff.Mode.SRC_IN
      )

      // Shows * if not valid
      requiredView?.visibility = if (isValid) View.GONE else View.VISIBLE
    }
  }

  override fun showNumericScaleQuestion(questionId: Int, displayText: String, validAnswers: List<ValidAnswer>) {
    // The activity is needed to build the adapter, so a detached fragment returns here before any
    // view work.
    val currentActivity = activity ?: return

    if (!isAdded) {
      return
    }

    // Inflate numeric scale layout XML and start bind its views
    val root = LayoutInflater.from(context).inflate(R.layout.ujet_survey_numeric_scale_layout, null)
    root.findViewById<TextView>(R.id.numeric_scale_title)?.apply {
      text = displayText
      UjetViewStyler.styleSurveyTitleText(ujetStyle(), this)
      visibility = View.VISIBLE
    }

    val items = ArrayList<String>()
    // Answers with a null value are left out of the grid items.
    for (answer in validAnswers) {
      answer.value?.run {
        items.add(this)
      }
    }

    // The clicked grid position is used as an index into validAnswers to find the key sent to the
    // presenter.
    this.numericScaleAdapter = NumericScaleAdapter(currentActivity, items, onItemClicked = { position: Int ->
      // Sets the user selected value to the presenter
      validAnswers[position].key?.run {
        presenter.putAnswer(questionId, this)
      }
    })

    root.findViewById<GridView>(R.id.numeric_scale_grid_view)?.run gridView@{
      //  Assign the list adapter to the grid view and scale the grid size according to the data size
      this.adapter = numericScaleAdapter
      val gvLayoutParams = layoutParams
      var totalHeight = 0

      // The grid is sized by hand to fit its rows. The first item is measured to get one row's
      // height, which is then multiplied by a row count.
      this.adapter?.run {
        // Five buttons per row is assumed when computing the row count.
        val columnSize = 5
        val listCount = count
        val gvItem = getView(0, null, this@gridView)

        gvItem.measure(0, 0)
        totalHeight = gvItem.measuredHeight

        // All rows are equal similarly, multiplying the total height of one row to the total row count will produce the Grid view.
        // Below code will produce the grid view for any number of items in the data list by multiplying one row height
        //  to the total column size... e.g: listCount 9 => [9/5]=1 ~ 1.8 +1
        if (listCount > columnSize)
          // For 7 items, 7/5 is 1 in integer division, plus 1 gives 2 rows, so the height becomes
          // twice one item's height; 5 or fewer items keep the single-row height.
          totalHeight *= ((listCount / columnSize).toFloat() + 1).toInt()
      }

      gvLayoutParams.height = totalHeight
    }

    // Add Numeric Scale view to main content
    val layoutParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
    ).apply {
      topMargin = resources.getDimensionPixelSize(R.dimen.ujet_survey_top_margin)
      if (lastViewId != Int.MIN_VALUE) {
        addRule(RelativeLayout.BELOW, lastViewId)
      }
    }
    lastViewId = View.generateViewId()
    root.id = lastViewId
    containerLayout?.addView(root, layoutParams)
  }

  override fun showFreeFormQuestion(questionId: Int, displayText: String) {
    if (!isAdded) {
      return
    }

    // Inflate free form text layout XML and start bind its views
    val root = LayoutInflater.from(context).inflate(R.layout.ujet_survey_free_form_layout, null)
    // Stored before the styling below so the submit click can later collect this field's text by
    // question id.
    freeFormEditTexts[questionId] = root.findViewById(R.id.free_form_text)

    root.findViewById<TextView>(R.id.free_form_text_count)?.setTextColor(ujetStyle().textTertiaryColor)

    root.findViewById<EditText>(R.id.free_form_text)?.apply {
      // Two rounded rectangles with the same outline are combined into a state list; the first
      // uses the primary background color and the second the free-form background color.
      val strokeWidth = this@SurveyFragment.resources.getDimensionPixelSize(R.dimen.ujet_survey_outline_stroke)
      val cornerRadius = ujetStyle().buttonRadius

      // Sets the text field background, outline, stroke .etc using shape drawable objects
      background = DesignUtil.getStateListDrawable(
          DesignUtil.createRoundedRectangleDrawable(
              ujetStyle().primaryBackgroundColor,
              ujetStyle().surveyOutlineColor,
              strokeWidth,
              cornerRadius
          ),
          DesignUtil.createRoundedRectangleDrawable(
              ujetStyle().surveyFreeFormBackgroundColor,
              ujetStyle().surveyOutlineColor,
              strokeWidth,
              cornerRadius
          ))

      // Sets the Free hand number input text attributes,colors .etc
      setTextColor(ujetStyle().textSecondaryColor)
      hint = displayText
      setHintTextColor(ujetStyle().textTertiaryColor)
      this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
          // The count is the full length of the field's text after each change, shown in the
          // counter view inside this same question's layout.
          presenter.view.updateCharacterCount(s.toString().length, root.findViewById(R.id.free_form_text_count))
        }

        // Each edit replaces the stored answer with the whole current text, including an empty
        // string after the field is cleared.
        override fun afterTextChanged(s: Editable) {
          // Sets the user inputted value to the presenter
          presenter.putAnswer(questionId, s.toString())
        }
      })
    }

    // Add free hand layout view to the main layout
    val layoutParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
    ).apply {
      topMargin = resources.getDimensionPixelSize(R.dimen.ujet_survey_top_margin)
      if (lastViewId != Int.MIN_VALUE) {
        addRule(RelativeLayout.BELOW, lastViewId)
      }
    }
    lastViewId = View.generateViewId()
    root.id = lastViewId
    containerLayout?.addView(root, layoutParams)
  }

  override fun showStarRatingQuestion(questionId: Int, displayText: String) {
    if (!isAdded) {
      return
    }
    // Inflate star rating layout XML and start bind its views
    val root = LayoutInflater.from(context).inflate(R.layout.ujet_survey_rating_view_layout, null)
    root.findViewById<TextView>(R.id.rating_title).apply {
      text = displayText
      UjetViewStyler.styleSurveyTitleText(ujetStyle(), this)
      visibility = View.VISIBLE
    }
    root.findViewById<RatingBar>(R.id.rating_bar).apply {
      // Uses the same truncated value as the required rating, but with false as the first
      // argument, and this bar is not kept in a field, so updateRatingState never affects it.
      setOnRatingBarChangeListener { _, value, _ ->
        presenter.onAnswerChanged(
            false,
            value.toInt(),
            questionId
        )
      }
      //Sets the rating bar ui colors
      val ratingDrawable = progressDrawable as LayerDrawable
      (ratingDrawable.findDrawableByLayerId(android.R.id.background)).setColorFilter(
          ujetStyle().surveyStarColor,
          PorterDuff.Mode.SRC_IN
      )
      (ratingDrawable.findDrawableByLayerId(android.R.id.progress)).setColorFilter(
          ujetStyle().colorPrimary,
          PorterDuff.Mode.SRC_IN
      )
      (ratingDrawable.findDrawableByLayerId(android.R.id.secondaryProgress)).setColorFilter(
          ujetStyle().colorPrimary,
          PorterDuff.Mode.SRC_IN
      )
    }

    //Adds the star rating view to main content
    val layoutParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
    ).apply {
      topMargin = resources.getDimensionPixelSize(R.dimen.ujet_survey_top_margin)
      if (lastViewId != Int.MIN_VALUE) {
        addRule(RelativeLayout.BELOW, lastViewId)
      }
    }
    lastViewId = View.generateViewId()
    root.id = lastViewId
    containerLayout?.addView(root, layoutParams)
  }

  override fun showEnumeratedQuestion(
      questionId: Int,
      displayText: String,
      validAnswers: List<ValidAnswer>
  ) {
    val currentActivity = activity ?: return

    if (!isAdded) {
      return
    }
    // Inflate enumerated text layout XML and start bind its views
    val root = LayoutInflater.from(context).inflate(R.layout.ujet_survey_enumerated_text_layout, null)
    root.findViewById<TextView>(R.id.enumerated_text_title)?.apply {
      text = displayText
      UjetViewStyler.styleSurveyTitleText(ujetStyle(), this)
      visibility = View.VISIBLE
    }

    // A shared reference cell lets every button's click listener of this one question see and
    // replace the currently selected button. Each call creates a new cell, so selection is tracked
    // per question.
    val enumeratedTextMaterialButton = Ref.ObjectRef<MaterialButton>()
    val flowLayout = root.findViewById<FlowLayout>(R.id.enumerated_text_flowLayout)
    // Clears any child views that came with the inflated flow layout before the answer buttons are
    // added.
    flowLayout?.removeAllViews()

    for (answer in validAnswers) {
      val button = MaterialButton(currentActivity, null, R.style.UjetButton_QuickReplyButton)
          .apply {
            text = answer.value
            visibility = View.VISIBLE
            setTextColor(ujetStyle().colorPrimary)

            backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
            strokeColor = ColorStateList.valueOf(ujetStyle().surveyOutlineColor)
            strokeWidth = this@SurveyFragment.resources.getDimensionPixelSize(R.dimen.ujet_survey_outline_stroke)
            // These raw numbers are applied as pixels, not dp.
            cornerRadius = 18

            // Button text size is 16sp
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

            // Sets the padding and other attributes
            minHeight = 48
            gravity = Gravity.CENTER
            setPadding(50, 50, 50, 50)

            setOnClickListener {

              // Clear the color of the old selected button
              enumeratedTextMaterialButton.element?.setBackgroundColor(Color.TRANSPARENT)
              enumeratedTextMaterialButton.element?.setTextColor(ujetStyle().colorPrimary)

              // Changes the color of the current selected button
              setBackgroundColor(ujetStyle().colorPrimary)
              setTextColor(ContextCompat.getColor(currentActivity, R.color.ujet_white))
              enumeratedTextMaterialButton.element = this
              // Sets the user selected  value to the presenter
              answer.key?.run {
                presenter.putAnswer(questionId, this)
              }
            }
            // These params are replaced when addView below is given FlowLayout params, which wrap
            // the content and add a right margin between buttons.
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )

          }
      val layoutParams = FlowLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
      ).apply {
        rightMargin = 30
      }

      flowLayout?.addView(button, layoutParams)
    }

    // Add enumerated text view to the main layout
    val layoutParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
    ).apply {
      topMargin = resources.getDimensionPixelSize(R.dimen.ujet_survey_top_margin)
      if (lastViewId != Int.MIN_VALUE) {
        addRule(RelativeLayout.BELOW, lastViewId)
      }
    }
    lastViewId = View.generateViewId()
    root.id = lastViewId
    containerLayout?.addView(root, layoutParams)
  }

  private fun resetViews() {
    // Dispose numeric scale view resources
    numericScaleAdapter?.selectedButton = null
    numericScaleAdapter?.clear()
    numericScaleAdapter = null

    // Removes questions and dispose its resources
    containerLayout?.removeAllViews()
    freeFormEditTexts.clear()

    // Setups Clicks and other attributes...
    submitButton?.setOnClickListener {
      // Sets all the free hand number input task's answer to the presenter
      val iterator = freeFormEditTexts.iterator()
      while (iterator.hasNext()) {
        val (key, value) = iterator.next()
        // Empty fields are skipped here, but the text watcher may already have stored an empty
        // answer for a field that was cleared.
        if (value.text.toString().isNotEmpty()) {
          presenter.putAnswer(key, value.text.toString())
        }
      }
      // A required rating that is still missing is highlighted, otherwise answers are sent if any
      if (presenter.isRatingRequired && !presenter.isHasAnswer) {
        presenter.view.updateRatingState(true, false)
      } else {
        val answers = presenter.answers
        // Sending only happens when the presenter holds at least one answer; with no answers the
        // click does nothing further.
        if (!answers.isNullOrEmpty()) {
          presenter.sendSurvey(false)
        }
      }
    }
  }

  class NumericScaleAdapter(
      context: Context,
      surveyDataList: List<String>,
      private val onItemClicked: (position: Int) -> Unit
  ) : ArrayAdapter<String>(context, 0, surveyDataList) {

    private val style: UjetStyle = Injector.provideStyle(context)
    var selectedButton: MaterialButton? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
      // Reuses a recycled view when given one. The button is restyled on every call, and its
      // listener is replaced with one for the new position.
      val layout: View = convertView
          ?: LayoutInflater.from(context).inflate(R.layout.ujet_survey_numeric_scale_list_item, parent, false)

      layout.findViewById<MaterialButton>(R.id.numeric_scale_answer)?.apply {
        text = getItem(position).toString()
        setTextColor(style.colorPrimary)
        strokeColor = ColorStateList.valueOf(style.surveyOutlineColor)
        strokeWidth = resources.getDimensionPixelSize(R.dimen.ujet_survey_outline_stroke)
        visibility = View.VISIBLE

        // Before this button is filled, the previous selection is reset, so the grid shows one
        // highlighted choice. The position is then reported through onItemClicked.
        setOnClickListener {
          // Clear the color of the old selected button
          selectedButton?.setBackgroundColor(Color.TRANSPARENT)
          selectedButton?.setTextColor(style.colorPrimary)

          // Changes the color of the current selected button
          setBackgroundColor(style.colorPrimary)
          setTextColor(ContextCompat.getColor(this.context, R.color.ujet_white))

          selectedButton = this

          //onItemClicked is being called
          onItemClicked(position)
        }
      }

      return layout
    }
  }

  @SuppressLint("SetTextI18n")
  override fun updateCharacterCount(count: Int, textView: TextView) {
    // Shows the current length against a fixed 10,000 label; nothing here limits how much text can
    // be entered.
    textView.text = "$count/10,000"
  }

  companion object
}
