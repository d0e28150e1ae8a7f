/*
 * Maps each ContentType to its MIME string. The when is exhaustive, so a new enum value needs its
 * own branch here.
 */
package app.network

@Suppress("CyclomaticComplexMethod")
internal fun ContentType.toMimeType(): String {
    return when (this) {
        ContentType.JSON -> "application/json"
        ContentType.PLAIN_TEXT -> "text/plain"
        ContentType.X_WWW_FORM_URLENCODED -> "application/x-www-form-urlencoded"
    }
}
