/*
 * Describes the search launcher shortcut: create combines the caller's intent with this object's
 * id, search icon, labels and the disabled message.
 */
package shortcuts2

import androidx.core.content.pm.ShortcutInfoCompat
import android.content.Context
import android.content.Intent
import androidx.core.graphics.drawable.IconCompat
import shortcuts.R

object SearchShortcut : ShortcutSpec {
    override val id: String = "search_id"
    override val path: String = "search"
    /**
     * Rank 2 puts this shortcut between profile (1) and order status (3).
     */
    val priority = 2

    /**
     * All three shortcut objects use the same disabled-message string.
     */
    override fun create(context: Context, intent: Intent): ShortcutInfoCompat = ShortcutInfoCompat.Builder(context, id)
        .setIcon(IconCompat.createWithResource(context, R.drawable.ic_shortcut_search))
        .setDisabledMessage(context.getString(R.string.mirobex_android_shortcut_message_disabled))
        .setLongLabel(context.getString(R.string.mirobex_android_shortcut_search_long))
        .setShortLabel(context.getString(R.string.mirobex_android_shortcut_search_short))
        .setRank(priority)
        .setIntent(intent)
        .build()
}
