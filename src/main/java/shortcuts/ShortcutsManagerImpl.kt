/*
 * Keeps dynamic launcher shortcuts in step with login state. initialize switches to the main
 * thread and collects the auth state flow. For each emitted state it walks every spec: when not
 * logged in it removes that shortcut's id, and when logged in it adds a shortcut built by the
 * spec, whose intent deep-links to the spec's path in the target activity. Collection lasts until
 * the flow ends or the caller is cancelled, so initialize suspends for that long.
 */
package shortcuts

import androidx.core.content.pm.ShortcutManagerCompat
import android.content.Context
import app.auth.AuthState
import app.auth.AuthStateObserver
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import shortcuts2.ShortcutSpec

class ShortcutsManagerImpl(
    private val context: Context,
    private val observeAuthState: AuthStateObserver,
    private val targetActivityClass: KClass<*>,
) : ShortcutsManager {

    override suspend fun initialize(shortcuts: List<ShortcutSpec>) =
        withContext(Dispatchers.Main) {
            // Each emission re-applies all shortcuts, so any state change fully resyncs them;
            // states other than LoggedIn count as logged out.
            observeAuthState()
                .onEach { authState ->
                    shortcuts.forEach { shortcut ->
                        handleShortcut(
                            shortcut,
                            authState is AuthState.LoggedIn
                        )
                    }
                }
                .collect()
        }

    // Removes the shortcut when logged out, otherwise runs the given action.
    fun launchOrRunAction(
        id: String,
        isLoggedIn: Boolean,
        postAction: () -> Unit,
    ) {
        if (!isLoggedIn) {
            ShortcutManagerCompat.removeDynamicShortcuts(context, listOf(id))
        } else {
            postAction()
        }
    }

    suspend fun handleShortcut(
        shortcut: ShortcutSpec,
        isLoggedIn: Boolean
    ) {
        launchOrRunAction(id = shortcut.id, isLoggedIn = isLoggedIn) {
            ShortcutManagerCompat.addDynamicShortcuts(
                context,
                listOf(
                    shortcut.create(
                        context,
                        DeepLinkIntents.createIntent(
                            context,
                            shortcut.path,
                            targetActivityClass
                        )
                    )
                )
            )
        }
    }
}
