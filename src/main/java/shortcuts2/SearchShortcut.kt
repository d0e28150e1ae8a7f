package shortcuts2

import a1.u_2
import android.content.Context
import android.content.Intent
import androidx.core.graphics.drawable.IconCompat
import shortcuts.R

object SearchShortcut : ShortcutSpec {
    override val id: String = "search_id"
    override val path: String = "search"
    /**
     * This value sits between Profile (1) and order history (3).
     */
    val priority = 2

    /**
     * Apart from the context and intent arguments, every value is a fixed resource or constant.
     */
    override fun create(context: Context, intent: Intent): u_2 = u_2.a_2(context, id)
        .c(IconCompat.i(context, R.drawable.ic_shortcut_search))
        .b(context.getString(R.string.mirobex_android_shortcut_message_disabled))
        .f(context.getString(R.string.mirobex_android_shortcut_search_long))
        .h(context.getString(R.string.mirobex_android_shortcut_search_short))
        .g(priority)
        .d(intent)
        .a()
}
