/*
 * Describes the profile launcher shortcut: create builds it from the given intent plus this
 * object's id, icon and localized long and short labels.
 */
package shortcuts2

import androidx.core.content.pm.ShortcutInfoCompat
import android.content.Context
import android.content.Intent
import androidx.core.graphics.drawable.IconCompat
import shortcuts.R

object ProfileShortcut : ShortcutSpec {
    override val id: String = "profile_id"
    override val path: String = "account"
    /**
     * This is the lowest rank of the three shortcut objects, so setRank places this one first in
     * the launcher list.
     */
    val priority = 1

    /**
     * Strings are read from context when create runs, so the labels follow the locale active at
     * that moment.
     */
    override fun create(context: Context, intent: Intent): ShortcutInfoCompat = ShortcutInfoCompat.Builder(context, id)
        .setIcon(IconCompat.createWithResource(context, R.drawable.ic_shortcut_profile))
        .setDisabledMessage(context.getString(R.string.mirobex_android_shortcut_message_disabled))
        .setLongLabel(context.getString(R.string.mirobex_android_shortcut_profile_long))
        .setShortLabel(context.getString(R.string.mirobex_android_shortcut_profile_short))
        .setRank(priority)
        .setIntent(intent)
        .build()
}
