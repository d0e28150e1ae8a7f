package app.scanner.ui

import android.graphics.RectF

/**
 * A labeled detection box together with its confidence.
 */
data class DebugDetectionBox(val rect: RectF, val confidence: Float, val label: String)
