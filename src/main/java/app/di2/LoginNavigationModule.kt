/*
 * Supplies the ShortcutsManager implementation, built from the application context and the auth
 * state observer.
 */
package app.di2

import android.content.Context
import app.auth.AuthStateObserver
import com.main.mirobex.MainActivity
import dagger.Module
import dagger.Provides
import shortcuts.ShortcutsManager
import shortcuts.ShortcutsManagerImpl

@Module
class LoginNavigationModule {

  @Provides
  fun provideAuthRouter(
      context: Context,
      observeAuthState: AuthStateObserver
  ): ShortcutsManager {
    // MainActivity is passed as the activity class the shortcuts manager targets.
    return ShortcutsManagerImpl(context, observeAuthState, MainActivity::class)
  }
}
