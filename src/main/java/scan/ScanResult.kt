/*
 * Holds a scan's output: one string per captured side, or barcode text.
 */
package scan

sealed class ScanResult {
    data class Document1Sided(val front: String) : ScanResult()
    data class Document2Sided(val front: String, val back: String) : ScanResult()
    data class Barcode(val barcode: String) : ScanResult()
}
