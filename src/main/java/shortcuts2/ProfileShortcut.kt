package shortcuts2

import a1.u_2
import android.content.Context
import android.content.Intent
import androidx.core.graphics.drawable.IconCompat
import shortcuts.R

object ProfileShortcut : ShortcutSpec {
    override val id: String = "profile_id"
    override val path: String = "account"
    /**
     * This is the lowest value of the three; Search uses 2 and order history uses 3.
     */
    val priority = 1

    /**
     * All three shortcuts share the same disabled-message string.
     */
    override fun create(context: Context, intent: Intent): u_2 = u_2.a_2(context, id)
        .c(IconCompat.i(context, R.drawable.ic_shortcut_profile))
        .b(context.getString(R.string.mirobex_android_shortcut_message_disabled))
        .f(context.getString(R.string.mirobex_android_shortcut_profile_long))
        .h(context.getString(R.string.mirobex_android_shortcut_profile_short))
        .g(priority)
        .d(intent)
        .a()
}
