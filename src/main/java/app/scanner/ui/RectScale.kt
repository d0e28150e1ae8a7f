package app.scanner.ui

import android.graphics.RectF
import android.util.Size

/**
 * Scales this rectangle's relative coordinates to the provided size.
 */
fun RectF.scaleRect(scaledSize: Size): RectF {
    // Expects coordinates in 0..1; e.g. left 0.5 with width 640 gives 320.
    return RectF(
        left * scaledSize.width,
        top * scaledSize.height,
        right * scaledSize.width,
        bottom * scaledSize.height,
    )
}
