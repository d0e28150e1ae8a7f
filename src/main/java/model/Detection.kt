package model

import android.graphics.RectF

/** One detected object: its box (relative coordinates), its score and the index of its class. */
data class Detection(val rect: RectF, val confidence: Float, val label: Int)
