/*
 * Maps each co-browse mode to its string value, with one constant, COBROWSE.
 */
package co.lorbemex.android

/**
 * Co-browse modes
 */
internal enum class CobrowseMode(val value: String) {
    COBROWSE("cobrowse");

    companion object {}
}
