package shortcuts2

import a1.u_2
import android.content.Context
import android.content.Intent
import androidx.core.graphics.drawable.IconCompat
import shortcuts.R

object OrderHistoryShortcut : ShortcutSpec {
    override val id: String = "order_id"
    override val path: String = "order_history"
    /**
     * 3 is the highest of the three shortcut priorities: Profile uses 1, Search uses 2.
     */
    val priority = 3

    /**
     * All text comes from resources, so it follows the device locale.
     */
    override fun create(context: Context, intent: Intent): u_2 = u_2.a_2(context, id)
        .c(IconCompat.i(context, R.drawable.ic_shortcut_check_order))
        .b(context.getString(R.string.mirobex_android_shortcut_message_disabled))
        .f(context.getString(R.string.mirobex_android_shortcut_order_status_long))
        .h(context.getString(R.string.mirobex_android_shortcut_order_status_short))
        .g(priority)
        .d(intent)
        .a()
}
