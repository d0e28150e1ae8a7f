/*
 * Converts detection frames into debug boxes for the scanner UI and fixes the preview size at 1067
 * by 600.
 */
package payment.scan

import android.util.Size
import app.scanner.ui.DebugDetectionBox
import detection.ScanFrame

val previewSize: Size = Size(1067, 600)

fun convertFrame(frame: ScanFrame): DebugDetectionBox {
    return frame.toPaymentCard()
}

fun ScanFrame.toPaymentCard(): DebugDetectionBox {
    // The frame's first two destructuring components serve as the box rectangle and the
    // confidence, and the label is stringified.
    val rect = component1()
    val confidence = component2()
    val label = this.label.toString()
    return DebugDetectionBox(rect, confidence, label)
}
