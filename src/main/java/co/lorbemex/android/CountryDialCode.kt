/*
 * Holds a country's region code, name and dial code; for example, country code 44 gives "+44".
 */
package co.lorbemex.android

class CountryDialCode(countryCode: String, val regionCode: String, val name: String) {

    val dialCode: String

    var formattedNumber: String? = null
    
    init {
        this.dialCode = "+$countryCode"
    }
}
