/*
 * Registers the profile, search and order history shortcuts with the shortcuts manager. This
 * happens in an application-scope coroutine, so initialize returns without waiting for
 * registration to finish.
 */
package app.startup

import android.content.Context
import app.coroutines.applicationScope
import shortcuts2.OrderHistoryShortcut
import shortcuts2.ProfileShortcut
import shortcuts2.SearchShortcut
import com.main.mirobex.MiroBexApplication.ApplicationInitializer
import kotlinx.coroutines.launch
import shortcuts.ShortcutsManager

class ShortcutsInitializer(
    private val shortcutsManager: ShortcutsManager,
) : ApplicationInitializer {
    override fun initialize(context: Context) {
        context.applicationScope.launch {
            shortcutsManager.initialize(
                listOf(
                    ProfileShortcut,
                    SearchShortcut,
                    OrderHistoryShortcut,
                ),
            )
        }
    }
}
