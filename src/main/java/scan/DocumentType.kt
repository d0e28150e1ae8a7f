/*
 * Lists the scan kinds a caller can request from a Scanner.
 */
package scan

enum class DocumentType {
    Barcode,
    Document1Sided,
    Document2Sided,
}
