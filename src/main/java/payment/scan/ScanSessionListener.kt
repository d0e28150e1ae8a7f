/*
 * Extends the scanner UI callback with an abort event and a frames-ready event carrying the PAN,
 * saved frames and a device-speed flag.
 */
package payment.scan

import app.scanner.ui.ScanCallback

interface ScanSessionListener : ScanCallback {
    fun onScanAborted()
    fun onFramesReady(pan: String, frames: Collection<SavedFrame>, isFastDevice: Boolean)
}
