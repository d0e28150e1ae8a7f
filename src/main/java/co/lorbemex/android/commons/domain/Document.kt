/*
 * Describes a shared document by its text, name, type and url, and works out which MediaFile.Type
 * it maps to. An explicit type wins, and only when there is none does the extension in the url
 * decide.
 */
package co.lorbemex.android.commons.domain

import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import co.lorbemex.android.commons.libs.uson.SerializedName
import java.util.Locale

data class Document(
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("file_name")
    private val fileName: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("url")
    val url: String = ""
) {
    // Falls back to a name guessed from the url when none was given
    fun getFileName(): String = fileName ?: URLUtil.guessFileName(url, null, null)

    /**
     * Never null: an unknown type name and an unlisted extension both give Generic.
     */
    val fileType: MediaFile.Type
        get() {
            type?.let {
                // valueOf matches constant names exactly, so "pdf" fails and yields Generic while
                // "PDF" yields PDF.
                return try {
                    MediaFile.Type.valueOf(it)
                } catch (e: IllegalArgumentException) {
                    MediaFile.Type.Generic
                }
            }

            // An empty result when the url has no extension falls through to Generic.
            val mimeType = MimeTypeMap.getFileExtensionFromUrl(url)

            // For example, a url ending in report.DOCX gives DOCX, lowercased to docx, so Doc.
            return when (mimeType.lowercase(Locale.getDefault())) {
                "pdf" -> MediaFile.Type.PDF
                "mp3" -> MediaFile.Type.Audio
                "doc", "docx" -> MediaFile.Type.Doc
                "ppt", "pptx" -> MediaFile.Type.PPT
                "xls", "xlsx" -> MediaFile.Type.Excel
                else -> MediaFile.Type.Generic
            }
        }
}
