/*
 * Orders a size's sides so its longer side lies along the display's longer axis; square displays
 * count as landscape.
 */
package app.image

import android.util.Size
import kotlin.math.max
import kotlin.math.min

fun Size.matchOrientation(displaySize: Size): Size {
    return if (displaySize.width >= displaySize.height) { // landscape
        Size(max(width, height), min(width, height))
    } else { // portrait
        Size(min(width, height), max(width, height))
    }
}
