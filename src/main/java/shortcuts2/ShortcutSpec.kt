/*
 * A launcher shortcut is described by a stable id, a path value and a builder that takes the
 * intent to launch.
 */
package shortcuts2

import androidx.core.content.pm.ShortcutInfoCompat
import android.content.Context
import android.content.Intent

interface ShortcutSpec {
    val id: String
    val path: String

    fun create(context: Context, intent: Intent): ShortcutInfoCompat
}
