package co.lorbemex.android

import android.util.Patterns
import android.webkit.URLUtil

internal object TextLinkDetector {
    /**
     * Extracts email addresses and web links from the given text.
     *
     * @param updatedText : String to be parsed for web links and email address.
     * @return :A list of Links found in the text param passed.
     */
    @JvmStatic
    fun extractLinks(updatedText: String): MutableList<ErrorDetails?> {
        /**
         * Email Links.
         */
        val emailLinks: MutableList<ErrorDetails?> = ArrayList<ErrorDetails?>()

        /**
         * Loop and Extract email addresses from the text.
         */
        val emailMatcher = Patterns.EMAIL_ADDRESS.matcher(updatedText)
        while (emailMatcher.find()) {
            val linkObject = ErrorDetails()
            // 2 marks an email address
            linkObject.code = 2
            val emailAddress = updatedText.substring(emailMatcher.start(), emailMatcher.end())
            linkObject.errorMessage = emailAddress
            emailLinks.add(linkObject)
        }

        /**
         * Web Links.
         */
        val webLinks: MutableList<ErrorDetails?> = ArrayList<ErrorDetails?>()

        /**
         * Extract Web Links from the text.
         */
        val webMatcher = Patterns.WEB_URL.matcher(updatedText)
        while (webMatcher.find()) {
            val webAddress = updatedText.substring(webMatcher.start(), webMatcher.end())
            // WEB_URL also matches bare domains such as example.com. isValidUrl accepts only
            // strings with a known scheme prefix, so only those are kept, and the domain part of
            // an email never turns up here.
            if (URLUtil.isValidUrl(webAddress)) {
                val linkObject = ErrorDetails()
                // 1 marks a web link
                linkObject.code = 1
                linkObject.errorMessage = webAddress
                webLinks.add(linkObject)
            }
        }

        /**
         * Email addresses first, then web links.
         */
        emailLinks.addAll(webLinks)

        /**
         * Return prepared list.
         */
        return emailLinks
    }
}
