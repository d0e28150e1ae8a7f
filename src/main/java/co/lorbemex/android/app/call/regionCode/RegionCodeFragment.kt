/*
 * Shows the same searchable country dial code picker as a full-screen fragment with an exit menu,
 * and defines the argument and result keys that both pickers share. The presenter, built in
 * onCreate from LocalRepository, receives search text and row taps and drives the view back
 * through showItems, showError and showEmpty. A caller passes a request key and a request code in
 * the arguments. It then listens on the parent fragment manager under that key for a bundle
 * holding the region code, the request code and the result code.
 */
package co.lorbemex.android.app.call.regionCode

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import androidx.annotation.Keep
import co.lorbemex.android.BaseFragment
import co.lorbemex.android.CountryCodePresenter
import co.lorbemex.android.CountryDialCode
import co.lorbemex.android.CountryListAdapter
import co.lorbemex.android.ItemListView
import co.lorbemex.android.R
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.ui.style.UjetViewStyler
import androidx.core.os.bundleOf

class RegionCodeFragment @Keep constructor() : BaseFragment(), ItemListView {
    private var listView: ListView? = null
    private var presenter: CountryCodePresenter? = null
    private var requestKey: String? = null
    private var requestCode: Int = Int.MIN_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            requestKey = it.getString(ARGS_REQUEST_KEY)
            requestCode = it.getInt(ARGS_REQUEST_CODE, Int.MIN_VALUE)
        }

        // Without a context no presenter is created, so filtering, selecting and onResume do
        // nothing.
        val ctx = context ?: return

        presenter = LocalRepository.getInstance(ctx, ServiceProvider.provideConfiguration())
            .let { CountryCodePresenter(it, this) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Returns no view when the fragment is not attached to an activity.
        val activity = activity ?: return null

        val view = inflater.inflate(R.layout.ujet_fragment_region_code, container, false)

        UjetViewStyler.styleFragmentBackground(uiStyle, view)

        listView = view.findViewById<ListView>(R.id.country_list_view)?.apply {
            adapter = CountryListAdapter(activity, uiStyle, ArrayList<CountryDialCode>())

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

        view.findViewById<EditText>(R.id.country_search).apply {
            UjetViewStyler.stylePrimaryEditText(uiStyle, this)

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

        // Requests an options menu so that onCreateOptionsMenu runs for this fragment.
        setHasOptionsMenu(true)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listView = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items that other menus added, leaving only the exit item.
        menu.clear()
        inflater.inflate(R.menu.ujet_menu_exit, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Exit finishes the whole host activity, while the home button pops only this screen from
        // the back stack.
        if (item.itemId == R.id.ujet_menu_item_exit) {
            activity?.finish()
            return true
        }

        if (item.itemId == android.R.id.home) {
            parentFragmentManager.popBackStack()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onStart()
    }

    override fun isAttached(): Boolean = this@RegionCodeFragment.isAdded

    /**
     * Refills the list the same way as the dialog does: it needs a non-null listView for the cast,
     * and attaching the adapter again makes the list redraw.
     */
    override fun showItems(countries: List<CountryDialCode>) {
        val adapter = listView?.adapter as CountryListAdapter

        listView?.setAdapter(null)

        adapter.clear()
        adapter.addAll(countries)

        listView?.setAdapter(adapter)
    }

    /**
     * For example, with request key "k" and request code 3, showError("x") sets a result under "k"
     * that holds region_code "x", args_request_code 3 and result_code -1.
     */
    override fun showError(e: String?) {
        if (!isAdded) {
            return
        }
        val resultBundle = bundleOf(
            ARGS_REGION_CODE to e,
            ARGS_REQUEST_CODE to requestCode,
            ARGS_RESULT_CODE to RESULT_OK,
        )

        requestKey?.let {
            parentFragmentManager.setFragmentResult(it, resultBundle)
        }
    }

    /**
     * An empty result pops this screen off the back stack instead of finishing the activity.
     */
    override fun showEmpty() {
        parentFragmentManager.popBackStack()
    }

    private fun onCountrySelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        val country = (parent?.adapter?.getItem(position) as CountryDialCode)
        presenter?.onCountrySelected(country)
    }

    /**
     * RegionCodeDialogFragment reads and writes the same keys, so a caller reads the result the
     * same way from either picker.
     */
    companion object {
        const val ARGS_REQUEST_KEY = "args_request_key"
        const val ARGS_REQUEST_CODE = "args_request_code"
        const val ARGS_REGION_CODE = "region_code"
        const val ARGS_RESULT_CODE = "result_code"

        // Constant based on [Activity.RESULT_OK]
        const val RESULT_OK = -1
    }
}
