/*
 * Describes the order-status launcher shortcut: create feeds a caller-supplied intent into a
 * ShortcutInfoCompat builder, together with this object's id, icon, localized labels and shared
 * disabled message.
 */
package shortcuts2

import androidx.core.content.pm.ShortcutInfoCompat
import android.content.Context
import android.content.Intent
import androidx.core.graphics.drawable.IconCompat
import shortcuts.R

object OrderHistoryShortcut : ShortcutSpec {
    override val id: String = "order_id"
    override val path: String = "order_history"
    /**
     * Passed to setRank. The ranks are 1 for profile, 2 for search and 3 here, so this shortcut
     * sorts after the other two, because lower ranks come first.
     */
    val priority = 3

    override fun create(context: Context, intent: Intent): ShortcutInfoCompat = ShortcutInfoCompat.Builder(context, id)
        .setIcon(IconCompat.createWithResource(context, R.drawable.ic_shortcut_check_order))
        .setDisabledMessage(context.getString(R.string.mirobex_android_shortcut_message_disabled))
        .setLongLabel(context.getString(R.string.mirobex_android_shortcut_order_status_long))
        .setShortLabel(context.getString(R.string.mirobex_android_shortcut_order_status_short))
        .setRank(priority)
        .setIntent(intent)
        .build()
}
