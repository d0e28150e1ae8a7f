/*
 * Adapts dial codes for a country picker, where null entries are shown as divider rows and other
 * entries as a flag emoji, country name and dial code.
 */
package co.lorbemex.android

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import co.lorbemex.android.ui.style.UjetStyle
import co.lorbemex.android.ui.style.UjetViewStyler

internal class CountryListAdapter(
    context: Context,
    private val style: UjetStyle,
    items: List<CountryDialCode>
) :
    ArrayAdapter<CountryDialCode>(
        context,
        0,
        ArrayList(items)
    ) {

    /**
     * Two view types stop divider rows and country rows from being recycled into each other.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * A null item is a divider (type 0); any other item is a country row (type 1).
     */
    override fun getItemViewType(position: Int): Int {
        if (getItem(position) == null) {
            return 0
        }
        return 1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        var mView = convertView
        if (item != null) {
            // Lookup view for data population
            if (mView == null) {
                mView = LayoutInflater.from(context)
                    .inflate(R.layout.ujet_view_country_list_item, parent, false)
            }
            // Populate the data into the template view using the data object

            val countryName = mView!!.findViewById<TextView>(R.id.country_name)
            UjetViewStyler.stylePrimaryText(style, countryName)
            // Each uppercase letter is shifted onto its regional indicator symbol: for "US", 'U'
            // gives 0x1F1E6 + 20 = 0x1F1FA and 'S' gives 0x1F1E6 + 18 = 0x1F1F8, and the pair
            // displays as a flag; regionCode must have at least two characters.
            val firstChar = Character.codePointAt(item.regionCode, 0) - 'A'.toInt() + 0x1F1E6
            val secondChar = Character.codePointAt(item.regionCode, 1) - 'A'.toInt() + 0x1F1E6
            val emoji: String = String(Character.toChars(firstChar)) + String(Character.toChars(secondChar))
            countryName.text = "$emoji ${item.name}"
            val countryCode = mView.findViewById<TextView>(R.id.country_code)
            UjetViewStyler.stylePrimaryText(style, countryCode)
            countryCode.text = item.dialCode
        } else {
            // A recycled view is reused as it is, because the divider view type ensures it came
            // from the divider layout.
            if (mView == null) {
                // Divider row
                mView = LayoutInflater.from(context)
                    .inflate(R.layout.ujet_view_country_list_divider, parent, false)
            }
        }
        return mView!!
    }
}
