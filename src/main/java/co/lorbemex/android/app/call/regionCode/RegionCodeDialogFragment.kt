/*
 * Shows a searchable list of country dial codes in a full-width dialog and passes user actions to
 * a CountryCodePresenter built over LocalRepository. Typing in the search box calls the
 * presenter's filter, a row tap passes the chosen CountryDialCode to it, and onResume starts it.
 * The presenter answers through the ItemListView callbacks, which refill the list, publish a
 * fragment result or dismiss the dialog. Results go to the parent fragment manager under the
 * request key from the arguments, using the keys defined in RegionCodeFragment.
 */
package co.lorbemex.android.app.call.regionCode

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import androidx.annotation.Keep
import co.lorbemex.android.BaseDialogFragment
import co.lorbemex.android.CountryCodePresenter
import co.lorbemex.android.CountryDialCode
import co.lorbemex.android.CountryListAdapter
import co.lorbemex.android.ItemListView
import co.lorbemex.android.R
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.ui.style.UjetViewStyler
import androidx.core.os.bundleOf

class RegionCodeDialogFragment @Keep constructor() : BaseDialogFragment(), ItemListView {
    private var presenter: CountryCodePresenter? = null
    private var listView: ListView? = null
    private var requestKey: String? = null
    /**
     * Int.MIN_VALUE marks a request code that was not passed in the arguments, and the value is
     * sent back unchanged in the result.
     */
    private var requestCode: Int = Int.MIN_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            requestKey = it.getString(RegionCodeFragment.ARGS_REQUEST_KEY)
            requestCode = it.getInt(RegionCodeFragment.ARGS_REQUEST_CODE, Int.MIN_VALUE)
        }

        // Without a context no presenter is created, and then searching, selecting and onResume do
        // nothing.
        val ctx = context ?: return

        presenter = LocalRepository.getInstance(ctx, ServiceProvider.provideConfiguration())
            .let { CountryCodePresenter(it, this) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = createRouter()
        builder.buttonCount = 17
        builder.contentId = R.layout.ujet_dialog_region_code
        builder.setMessage(R.string.ujet_country_code_selection_title)
        builder.width = ViewGroup.LayoutParams.MATCH_PARENT

        val dialog = builder.build()

        // When the fragment has no activity, the dialog is returned without its list adapter or
        // its search listener.
        val activity = activity ?: return dialog

        listView = dialog.findViewById<ListView>(R.id.country_list_view)?.apply {
            adapter = CountryListAdapter(activity, ujetStyle(), ArrayList<CountryDialCode>())

            onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    onCountrySelected(parent, view, position, id)
                }
            }
        }

        dialog.findViewById<EditText>(R.id.country_search).apply {
            UjetViewStyler.stylePrimaryEditText(ujetStyle(), this)

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // No-op
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // No-op
                }

                override fun afterTextChanged(s: Editable) {
                    presenter?.filter(s.toString())
                }
            })
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listView = null
    }

    override fun onResume() {
        super.onResume()
        presenter?.onStart()
    }

    override fun isAttached(): Boolean = this@RegionCodeDialogFragment.isAdded

    /**
     * Needs the list view to exist, because the adapter cast fails when listView is null. The
     * adapter is detached, refilled and attached again so the ListView rebuilds its rows from the
     * new list.
     */
    override fun showItems(countries: List<CountryDialCode>) {
        val adapter = listView?.adapter as CountryListAdapter

        listView?.setAdapter(null)

        adapter.clear()
        adapter.addAll(countries)

        listView?.setAdapter(adapter)
    }

    /**
     * Does nothing once the fragment is no longer added. Otherwise it sends e as the region code
     * together with the stored request code and RESULT_OK, and it sends nothing when no request
     * key was given.
     */
    override fun showError(e: String?) {
        if (!isAdded) {
            return
        }
        val resultBundle = bundleOf(
            RegionCodeFragment.ARGS_REGION_CODE to e,
            RegionCodeFragment.ARGS_REQUEST_CODE to requestCode,
            RegionCodeFragment.ARGS_RESULT_CODE to RegionCodeFragment.RESULT_OK,
        )

        requestKey?.let {
            parentFragmentManager.setFragmentResult(it, resultBundle)
        }
    }

    /**
     * An empty result closes the dialog.
     */
    override fun showEmpty() {
        dismiss()
    }

    private fun onCountrySelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Reads the item back from the adapter by position, so the tapped row maps to the same
        // CountryDialCode that the list shows.
        val country = (parent?.adapter?.getItem(position) as CountryDialCode)
        presenter?.onCountrySelected(country)
    }
}
