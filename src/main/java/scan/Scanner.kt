/*
 * Defines a suspending scan taking a DocumentType and returning a ScanResult.
 */
package scan

interface Scanner {
    suspend fun scan(type: DocumentType): ScanResult
}
