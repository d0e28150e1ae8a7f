package co.lorbemex.android.commons.domain

import android.webkit.URLUtil
import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * url defaults to empty, so getFileName always has something to guess from.
 */
data class Image(
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("file_name")
    private val fileName: String? = null,
    @SerializedName("url")
    val url: String = ""
) {
    // Falls back to a name guessed from the url when none was given
    fun getFileName(): String = fileName ?: URLUtil.guessFileName(url, null, null)
}
