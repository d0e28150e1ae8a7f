package co.lorbemex.android.commons.domain

import android.webkit.URLUtil
import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * Deserialized by reflection; the no-arg constructor leaves url as an empty string, so url is
 * never null.
 */
data class Video(
    @field:SerializedName(value = "text")
    val text: String?,
    @field:SerializedName(value = "file_name")
    private val fileName: String?,
    @field:SerializedName("url")
    val url: String
) {

    // No-arg constructor so that the deserializer can instantiate the class using
    // reflection and set the individual fields using reflection.
    @Suppress("unused")
    constructor() : this(null, null, "")

    // Falls back to a file name guessed from the url
    fun getFileName(): String = fileName ?: URLUtil.guessFileName(url, null, null)
}
