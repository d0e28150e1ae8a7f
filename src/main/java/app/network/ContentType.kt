/*
 * Lists the request body content types that the network layer supports.
 */
package app.network

internal enum class ContentType {
    PLAIN_TEXT,
    JSON,
    X_WWW_FORM_URLENCODED
}
