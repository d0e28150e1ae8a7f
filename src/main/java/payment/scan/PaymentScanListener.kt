/*
 * Extends the scan session callbacks with delivery of the final card-scan activity result.
 */
package payment.scan

import com.getbouncer.cardscan.ui.CardScanActivityResult

interface PaymentScanListener : ScanSessionListener {
    fun onScanResult(scanResult: CardScanActivityResult)
}
