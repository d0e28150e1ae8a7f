/*
 * Receives scan lifecycle notifications, every one carrying the scan id; the result event also
 * carries the card-scan activity result.
 */
package payment.scan

import com.getbouncer.cardscan.ui.CardScanActivityResult

interface ScanEventSink {
    fun onScanStarted(scanId: String)
    fun onScanCancelled(scanId: String)
    fun onScanFailed(scanId: String)
    fun onScanComplete(scanId: String)
    fun onScanReset(scanId: String)
    fun onScanResultReceived(scanId: String, scanResult: CardScanActivityResult)
}
