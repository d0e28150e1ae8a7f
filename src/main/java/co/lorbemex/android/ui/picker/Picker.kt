package co.lorbemex.android.ui.picker

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.RelativeLayout

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import co.lorbemex.android.ui.R

/**
 * Picker view that shows its items in a [PickerListView].
 */
class Picker : RelativeLayout {
    /**
     * Panel that is hidden and is what is displayed.
     */
    private var hiddenPanelView: View? = null

    /**
     * Class representing the picker list.
     */
    private var pickerListView: PickerListView? = null
    private var pickerListener: PickerItemClickListener? = null
    /**
     * Holds either a color resource ID or an ARGB value; setBackgroundPanel tries it as a resource
     * first.
     */
    private var backgroundColorPanel: Int = 0
    private var colorTextCenterListView: Int = 0
    private var colorTextNoCenterListView: Int = 0
    /**
     * Line of up to display separating the list from the PickerUI
     */
    private var topSeparator: View? = null

    /**
     * Line to display separate the list of the PickerUI
     */
    private var bottomSeparator: View? = null

    /**
     * Item PickerUI selected
     */
    private var position: Int = 0
    private var separatorColor: Int = 0
    /**
     * Stays null until setSettings runs; it is written into the saved state as is.
     */
    private var pickerUISettings: PickerSettings? = null

    /**
     * Set background color for Panel Picker
     */
    @SuppressLint("ResourceType")
    private fun setBackgroundColorPanel(backgroundColor: Int) {
        this.backgroundColorPanel = backgroundColor
    }

    private fun setBackgroundPanel() {
        var color: Int
        try {
            // A resource lookup is tried first. NotFoundException means the value is already an
            // ARGB color.
            color = resources.getColor(backgroundColorPanel)
        } catch (e: Resources.NotFoundException) {
            // This means the value saved in backgroundColor isn't a resource ID so we ignore the exception.
            color = backgroundColorPanel
        }

        hiddenPanelView?.setBackgroundColor(color)
    }

    private fun setTextColorsListView() {
        setColorTextCenter(colorTextCenterListView)
        setColorTextNoCenter(colorTextNoCenterListView)
    }

    /**
     * Shows the panel and selects the current position in the list.
     */
    private fun showPanelPicker() {
        hiddenPanelView?.visibility = View.VISIBLE

        setBackgroundPanel()

        // The adapter gets position plus two while the list selection gets position itself, so
        // keep both in step when changing either.
        pickerListView?.pickerUIAdapter?.handleSelectEvent(position + 2)
        (pickerListView as AdapterView<*>?)?.setSelection(position)
    }

    private fun createEditModeView() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.ujet_picker, this, true)
    }

    /**
     * Constructor
     *
     * @param context Context
     */
    constructor(context: Context) : super(context) {
        // The layout editor only inflates the layout, so every view field stays null and the ?.
        // calls below do nothing.
        if (isInEditMode) {
            createEditModeView()
        } else {
            // This constructor skips getAttributes, so the colors stay 0 until they are set in
            // code.
            createView(null)
        }
    }

    /**
     * Constructor
     *
     * @param context Context.
     * @param attrs   AttributeSet.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (isInEditMode) {
            createEditModeView()
        } else {
            createView(attrs)
            // Must follow createView, because setItems inside getAttributes needs pickerListView.
            getAttributes(attrs)
        }
    }

    /**
     * Constructor.
     *
     * @param context      Context.
     * @param attrs        AttributeSet.
     * @param defStyleAttr Number of style
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (isInEditMode) {
            createEditModeView()
        } else {
            createView(attrs)
            getAttributes(attrs)
        }
    }

    /**
     * Method to create the view.
     */
    private fun createView(attrs: AttributeSet?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val myView = inflater.inflate(R.layout.ujet_picker, this, true)

        hiddenPanelView = myView.findViewById(R.id.hidden_panel)
        // Unlike the other lookups, this cast throws if the layout lacks this view or it has
        // another type.
        pickerListView = myView.findViewById<View>(R.id.picker_ui_listview) as PickerListView

        topSeparator = myView.findViewById(R.id.tv_top_separator)
        bottomSeparator = myView.findViewById(R.id.tv_bottom_separator)
    }

    /**
     * Get the information set in the XML of the view and assign it to the different
     * properties.
     *
     * @param attrs AttributeSet
     */
    private fun getAttributes(attrs: AttributeSet?) {
        // The finally block recycles the TypedArray even when reading the attributes fails.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.UjetPickerUI, 0, 0)

        try {
            backgroundColorPanel = typedArray.getColor(R.styleable.UjetPickerUI_backgroundColor,
                    ContextCompat.getColor(context, R.color.ujet_background))

            colorTextCenterListView = typedArray.getColor(R.styleable.UjetPickerUI_textCenterColor,
                    resources.getColor(R.color.ujet_primary))

            colorTextNoCenterListView = typedArray.getColor(R.styleable.UjetPickerUI_textNoCenterColor,
                    resources.getColor(R.color.ujet_disabled))

            // -1 marks an absent entries attribute.
            val entries = typedArray.getResourceId(R.styleable.UjetPickerUI_entries, -1)
            if (entries != -1) {
                val myEntries: Array<String> = resources.getStringArray(entries)
                // Starts at the middle entry, e.g. 5 entries select index 2.
                setItems(context, myEntries.toList())
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Error while creating the view PickerUI: " + e.message)
        } finally {
            typedArray.recycle()
        }
    }

    private fun isPanelShown(): Boolean {
        return hiddenPanelView != null && hiddenPanelView?.visibility == View.VISIBLE
    }

    /**
     * Sets the text color of the item in the center of the list.
     *
     * @param color ARGB value for the text
     */
    fun setColorTextCenter(@ColorInt color: Int) {
        // Without the list view the color is neither applied nor stored.
        if (pickerListView != null) {
            var myColorTextCenter = color

            try {
                // The value is tried as a color resource ID first and kept as a raw ARGB value if
                // no such resource exists.
                myColorTextCenter = ContextCompat.getColor(context, myColorTextCenter)
            } catch (e: Resources.NotFoundException) { /*
			 * This means the value colorTextCenter isn't a resource ID so we
			 * ignore the exception.
			 */
            }

            colorTextCenterListView = myColorTextCenter

            pickerListView?.pickerUIAdapter?.setColorTextCenter(colorTextCenterListView)
        }
    }

    /**
     * Sets the text color of the item that is not in the center of the list.
     *
     * @param color ARGB value for the text
     */
    fun setColorTextNoCenter(@ColorInt color: Int) {
        if (pickerListView != null) {
            var myColorTextNoCenter = color

            try {
                myColorTextNoCenter = ContextCompat.getColor(context, myColorTextNoCenter)
            } catch (e: Resources.NotFoundException) { /*
			 * This means value colorTextNoCenter aren't a resource ID so we
			 * ignore the exception.
			 */
            }

            colorTextNoCenterListView = myColorTextNoCenter

            pickerListView?.pickerUIAdapter?.setColorTextNoCenter(colorTextNoCenterListView)
        }
    }

    /**
     * Set the items that are going to be featured in the list. After they can be
     * selected.
     *
     * @param context  Context
     * @param items List of items
     */
    fun setItems(context: Context, items: List<String>) {
        // Selects the middle item, e.g. 7 items give 3; an empty list gives 0.
        setItems(context, items, 0, items.size / 2)
    }

    /**
     * Set the items that are going to be featured in the list. After they can be
     * selected.
     *
     * @param context  Context
     * @param items List of items
     */
    fun setItems(context: Context, items: List<String>?, position: Int) {
        // A null list leaves the current items untouched.
        if (items == null) {
            return
        }

        setItems(context, items, 0, position)
    }

    /**
     * Setting the elements that will appear on the list. The position to start
     * listing is also fixed it.
     *
     * @param context  Context
     * @param items    List of items
     * @param position Position of the item to select.
     */
    fun setItems(context: Context, items: List<String>, which: Int, position: Int) {
        // toMutableList builds a new list, so later changes to the caller's list are not seen
        // here.
        pickerListView?.setItems(context, items.toMutableList(), which, position)

        // Reapplies the stored text colors after the items are replaced.
        setTextColorsListView()
    }

    /**
     * Setting the listener to pickerListener.
     *
     * @param listener PickerUI.PickerUIItemClickListener
     */
    fun setOnClickItemPickerListener(listener: PickerItemClickListener?) {
        pickerListener = listener

        // Each call replaces the list's listener. The wrapper reads pickerListener at event time,
        // so passing null makes the first event throw.
        pickerListView?.setOnClickItemPickerUIListener(object : PickerListView.PickerUIItemClickListener {
            override fun onCenterItemChanged(position: Int) {
                if (pickerListener == null) {
                    throw IllegalStateException("You must assign a valid PickerUI.PickerUIItemClickListener first!")
                }

                pickerListener?.onCenterItemChanged(position)
            }

            override fun onItemClickItemPickerUI(which: Int, position: Int, valueResult: String?) {
                if (pickerListener == null) {
                    throw IllegalStateException("You must assign a valid PickerUI.PickerUIItemClickListener first!")
                }

                // Clicks without a value are dropped and the listener is not called.
                if (valueResult == null) {
                    return
                }

                pickerListener?.onItemClickPicker(which, position, valueResult)
            }
        })
    }

    /**
     * Set color lines separation.
     */
    fun setSeparatorColor(@ColorInt color: Int) {
        var mySeparatorColor = color
        try {
            mySeparatorColor = ContextCompat.getColor(context, mySeparatorColor)
        } catch (e: Resources.NotFoundException) { /*
			 * This means the value mySeparatorColor isn't a resource ID so we
			 * ignore the exception.
			 */
        }

        separatorColor = mySeparatorColor

        topSeparator?.setBackgroundColor(mySeparatorColor)
        bottomSeparator?.setBackgroundColor(mySeparatorColor)
    }

    /**
     * Reads the Bundle written by onSaveInstanceState; any other state goes straight to the
     * superclass.
     */
    public override fun onRestoreInstanceState(state: Parcelable) {
        var myState: Parcelable? = state
        if (myState is Bundle) {
            var bundleState: Parcelable? = null

            try {
                // If the parent state cannot be read, the whole bundle goes to the superclass and
                // the picker state is skipped.
                bundleState = myState.getParcelable("instanceState")
            } catch (e: Exception) {
                super.onRestoreInstanceState(myState)
                return
            }

            try {
                val uiSettings = myState.getParcelable<PickerSettings>("stateSettings")

                if (uiSettings != null) {
                    // The saved center item overrides the position stored in the settings.
                    uiSettings.position = myState.getInt("statePosition", 0)

                    setSettings(uiSettings)
                }

                val show = myState.getBoolean("stateIsPanelShown")

                if (show) {
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        @Suppress("DEPRECATION")
                        override fun onGlobalLayout() {
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                }
            } catch (ignored: Exception) {
            }
            // The superclass gets back exactly the state it saved, not the wrapping Bundle.
            myState = bundleState
        }
        super.onRestoreInstanceState(myState)
    }

    /**
     * These keys must match the ones read in onRestoreInstanceState.
     */
    public override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()

        bundle.putParcelable("instanceState", super.onSaveInstanceState())
        bundle.putParcelable("stateSettings", pickerUISettings)
        bundle.putBoolean("stateIsPanelShown", isPanelShown())
        // Saves 0 when there is no list view.
        bundle.putInt("statePosition", pickerListView?.itemInListCenter ?: 0)

        return bundle
    }

    /**
     * Default settings when it is selected in the code.
     *
     * @param pickerUISettings Settings
     */
    fun setSettings(pickerUISettings: PickerSettings) {
        // Order matters. The colors are stored before setItems reapplies them, and the background
        // and position are set before showPanelPicker reads them.
        this.pickerUISettings = pickerUISettings

        // Set colorTextCenter
        setColorTextCenter(pickerUISettings.colorTextCenter)

        // Set colorTextNoCenter
        setColorTextNoCenter(pickerUISettings.colorTextNoCenter)

        setItems(context, pickerUISettings.items, pickerUISettings.position)

        // Set backgroundColor
        setBackgroundColorPanel(pickerUISettings.backgroundColor)

        position = pickerUISettings.position

        showPanelPicker()

        // Set separatorColor
        setSeparatorColor(pickerUISettings.separatorColor)
    }

    /**
     * Set text style.
     */
    fun setTypeFace(typeface: Typeface?) {
        pickerListView?.pickerUIAdapter?.setTypeFace(typeface)
    }

    /**
     * Listener for PickerUI.
     */
    interface PickerItemClickListener {
        /**
         * Event click in the items
         *
         * @param which         Value passed on from the list
         * @param position      Position of the clicked item
         * @param valueResult   String
         */
        fun onItemClickPicker(which: Int, position: Int, valueResult: String)

        fun onCenterItemChanged(position: Int)
    }

    companion object {

        private val LOG_TAG = Picker::class.java.simpleName
    }
}
