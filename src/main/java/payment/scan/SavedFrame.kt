/*
 * Pairs one processed frame and its frame details with an optional card number string.
 */
package payment.scan

import com.getbouncer.scan.payment.FrameDetails
import processing.ProcessedFrames

data class SavedFrame(
    val pan: String?,
    val frame: ProcessedFrames.Frame,
    val details: FrameDetails,
)
