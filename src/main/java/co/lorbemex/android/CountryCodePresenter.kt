/*
 * Builds the list of dialing-code entries for every region the phone number library supports, and
 * passes it to an ItemListView, either whole or filtered by a search string. The constructor loads
 * the list at once. onStart then marks the presenter as started and replays any query that arrived
 * earlier, because filter only records the query until start. Two lists are kept: allCountries,
 * sorted by localized name, is the one that gets searched. countries pins the device's own region
 * on top with a null separator and is shown for an empty query.
 */
package co.lorbemex.android

import co.lorbemex.android.data.LocalRepository
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.text.Collator
import java.util.Collections
import java.util.Locale

internal class CountryCodePresenter constructor(
        private val repository: LocalRepository,
        private val view: ItemListView
) {
    private val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
    /**
     * Sorted entries without the pinned region or separator; this is the only list that filter
     * searches.
     */
    private var allCountries: ArrayList<CountryDialCode?>? = null
    private var countries: ArrayList<CountryDialCode?>? = null
    private var query: String? = null
    private var started = false

    init {
        loadCountries()
    }

    fun onStart() {
        started = true
        if (query != null) {
            filter(query)
        } else if (view.isAttached) {
            allCountries?.let { view.showItems(it) }
        }
    }

    /**
     * Display names use the user's preferred language from the repository, while the region to pin
     * comes from the default locale; e.g. preferred language "es" with default region "US" gives
     * Spanish names with the US entry pinned above the sorted list.
     */
    fun loadCountries() {
        val currentRegionCode = Locale.getDefault().country
        val currentLanguageCode = repository.getUserPreferredLanguage()
        val deviceLocale = Locale(currentLanguageCode)
        val countries = ArrayList<CountryDialCode?>()
        var currentRegionCodeStruct: CountryDialCode? = null
        for (code in phoneUtil.supportedRegions) {
            countries.add(
                    CountryDialCode(
                            phoneUtil.getCountryCodeForRegion(code).toString(),
                            code,
                            Locale(currentLanguageCode, code).getDisplayCountry(deviceLocale)
                    )
            )
            if (code == currentRegionCode) {
                currentRegionCodeStruct = CountryDialCode(
                        phoneUtil.getCountryCodeForRegion(code).toString(),
                        code,
                        Locale(currentLanguageCode, code).getDisplayCountry(deviceLocale)
                )
            }
        }
        // Sorting happens before the pinned entry and the null separator are added, so the
        // comparator only compares real entries.
        Collections.sort(countries, CountryNameComparator())

        allCountries = ArrayList<CountryDialCode?>(countries)

        if (currentRegionCodeStruct != null) {
            countries.add(0, currentRegionCodeStruct)
            countries.add(1, null)
        }

        this.countries = countries
    }

    fun onCountrySelected(countryCode: CountryDialCode) {
        if (view.isAttached) {
            view.showError(countryCode.regionCode)
            view.showEmpty()
        }
    }

    class CountryNameComparator
    internal constructor() : Comparator<CountryDialCode?> {
        private val collator: Collator

        override fun compare(lhs: CountryDialCode?, rhs: CountryDialCode?): Int {
            return collator.compare(lhs?.name, rhs?.name)
        }

        init {
            collator = Collator.getInstance(Locale.US)
        }
    }

    fun filter(query: String?) {
        this.query = query
        // Before onStart only the query is stored; onStart replays it.
        if (!started) {
            return
        }

        // A null or empty query shows countries, which includes the pinned region and the
        // separator.
        if (query == null || query.isEmpty()) {
            if (view.isAttached) {
                countries?.let { view.showItems(it) }
            }
            return
        }

        // Case and whitespace are removed from the query, so "New Zea" becomes "newzea" and
        // matches the cached key "newzealand".
        val q =  query.lowercase().replace("\\s".toRegex(), "")

        val newCountries = ArrayList<CountryDialCode>(
                allCountries?.filterNotNull()?.filter {
                    // formattedNumber serves as a lazily filled search key: the lowercased name
                    // without whitespace. It is computed once per entry and kept for later
                    // queries.
                    if (it.formattedNumber == null) {
                        val lowerName = it.name.lowercase()
                        it.formattedNumber = lowerName

                        it.formattedNumber = it.formattedNumber?.replace("\\s".toRegex(), "")
                    }
                    val formattedNumber = it.formattedNumber ?: it.name

                    formattedNumber.contains(q)
                }
                        ?: ArrayList<CountryDialCode>()
        )

        if (view.isAttached) {
            view.showItems(newCountries)
        }
    }
}
