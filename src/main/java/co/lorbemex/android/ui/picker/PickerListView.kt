/*
 * A ListView whose adapter adds PADDING blank rows before and after the items, so item i sits at
 * adapter row i + PADDING. The height is forced to ROWS rows. With two padding rows above, the
 * item in the middle row has the same item index as the first visible adapter row. When a scroll
 * comes to rest, selectCenter reads that index, snaps to it and tells the listener. setItems, taps
 * and snaps all pass the padded row to handleSelectEvent, which the adapter compares against
 * getView's position to colour the centre row.
 */
package co.lorbemex.android.ui.picker

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

/**
 * The wheel list of a [Picker]: five rows show at a time, the middle one is the selection. Two
 * blank rows pad each end so the first and last items can reach the middle.
 */
class PickerListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ListView(context, attrs) {

    /**
     * onCenterItemChanged fires when scrolling stops. onItemClickItemPickerUI fires on a tap, with
     * the caller's which tag, the item index and the item's value.
     */
    interface PickerUIItemClickListener {
        fun onCenterItemChanged(position: Int)

        fun onItemClickItemPickerUI(which: Int, position: Int, valueResult: String?)
    }

    var pickerUIAdapter: PickerUIAdapter? = null
        private set

    private var listener: PickerUIItemClickListener? = null
    /**
     * A tag from setItems, handed back unchanged in tap callbacks.
     */
    private var which = 0

    /**
     * The index (in the items) of the row now in the middle.
     */
    val itemInListCenter: Int
        get() = firstVisiblePosition

    init {
        isVerticalScrollBarEnabled = false
        dividerHeight = 0
        setOnScrollListener(object : OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // This acts only once scrolling is idle, so the frames in between select nothing.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) selectCenter()
            }

            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {}
        })
        // row is the adapter position, which includes the padding rows.
        setOnItemClickListener { _, _, row, _ ->
            val adapter = pickerUIAdapter ?: return@setOnItemClickListener
            // For example, tapping adapter row 4 gives item 2.
            val index = row - PADDING
            // Taps on padding rows fall outside the item range and are ignored.
            if (index < 0 || index >= adapter.items.size) return@setOnItemClickListener
            // setSelection puts adapter row index at the top, so the tapped item at row index +
            // PADDING moves to the middle.
            setSelection(index)
            adapter.handleSelectEvent(row)
            listener?.onItemClickItemPickerUI(which, index, adapter.items[index])
        }
    }

    /**
     * Each call builds a new adapter. position is an item index; for example, position 3 puts row
     * 3 at the top and highlights row 5, the middle.
     */
    fun setItems(context: Context, items: MutableList<String>, which: Int, position: Int) {
        this.which = which
        val adapter = PickerUIAdapter(context, items, rowHeight())
        pickerUIAdapter = adapter
        setAdapter(adapter)
        setSelection(position)
        adapter.handleSelectEvent(position + PADDING)
    }

    fun setOnClickItemPickerUIListener(listener: PickerUIItemClickListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored and the view is exactly 5 × rowHeight tall; for
        // example, 44dp rows give 220dp. The width is measured normally.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight() * ROWS, MeasureSpec.EXACTLY))
    }

    private fun selectCenter() {
        val adapter = pickerUIAdapter ?: return
        // The index is clamped into the valid item indices. coerceAtLeast(0) keeps the upper bound
        // from falling below the lower one for an empty list, where coerceIn would throw; the
        // index becomes 0.
        val index = itemInListCenter.coerceIn(0, (adapter.items.size - 1).coerceAtLeast(0))
        setSelection(index)
        adapter.handleSelectEvent(index + PADDING)
        listener?.onCenterItemChanged(index)
    }

    /**
     * 44dp converted to pixels for this display, with the fraction truncated; for example, a
     * density of 2.0 gives 88px.
     */
    private fun rowHeight(): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, resources.displayMetrics).toInt()

    /**
     * Rows of the wheel: the items between the blank padding rows, the selected one drawn in the
     * centre colour.
     */
    class PickerUIAdapter(
        private val context: Context,
        val items: MutableList<String>,
        private val rowHeight: Int
    ) : BaseAdapter() {
        // The highlighted row as a padded adapter position. It starts at the first item.
        private var selectedRow = PADDING
        private var colorCenter = Color.BLACK
        private var colorNoCenter = Color.GRAY
        private var typeface: Typeface? = null

        // Each setter calls notifyDataSetChanged, so the visible rows redraw with the new values.
        fun handleSelectEvent(row: Int) {
            selectedRow = row
            notifyDataSetChanged()
        }

        fun setColorTextCenter(color: Int) {
            colorCenter = color
            notifyDataSetChanged()
        }

        fun setColorTextNoCenter(color: Int) {
            colorNoCenter = color
            notifyDataSetChanged()
        }

        fun setTypeFace(typeface: Typeface?) {
            this.typeface = typeface
            notifyDataSetChanged()
        }

        // For example, 10 items give 14 rows.
        override fun getCount(): Int = items.size + 2 * PADDING

        // Padding positions fall outside items, so getOrNull returns null and the row shows an
        // empty string.
        override fun getItem(position: Int): String = items.getOrNull(position - PADDING) ?: ""

        override fun getItemId(position: Int): Long = position.toLong()

        // Padding rows are disabled, so the list does not treat them as clickable.
        override fun isEnabled(position: Int): Boolean = position - PADDING in items.indices

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A new TextView gets a fixed rowHeight, so the rows line up with onMeasure's five-row
            // height.
            val view = convertView as? TextView ?: TextView(context).apply {
                gravity = Gravity.CENTER
                layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            }
            view.text = getItem(position)
            // The colour is set on every bind, because a recycled view still carries its previous
            // colour.
            view.setTextColor(if (position == selectedRow) colorCenter else colorNoCenter)
            // When no typeface has been set, the view keeps the typeface it already has.
            typeface?.let { view.typeface = it }
            return view
        }
    }

    companion object {
        /**
         * PADDING is (ROWS − 1) / 2, the number of rows above the middle one, so the first and
         * last items can reach the centre.
         */
        private const val PADDING = 2
        private const val ROWS = 5
    }
}
