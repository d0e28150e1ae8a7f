/*
 * Adds a Drawable helper that sets a colour filter built from the given colour and blend mode
 * through AndroidX compat.
 */
package co.lorbemex.android

import android.graphics.drawable.Drawable
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

fun Drawable.setTint(color: Int, blendMode: BlendModeCompat) {
    colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, blendMode)
}
