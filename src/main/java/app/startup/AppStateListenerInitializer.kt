/*
 * Startup step that attaches the injected AppStateListener to the lifecycle of the whole process,
 * so it hears app foreground and background changes.
 */
package app.startup

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.main.mirobex.MiroBexApplication.ApplicationInitializer
import com.main.mirobex.tracking.AppStateListener

class AppStateListenerInitializer(appStateListener: AppStateListener) : ApplicationInitializer {
   private final val appStateListener: AppStateListener

   init {
      this.appStateListener = appStateListener;
   }

   public override fun initialize(context: Context) {
      // androidx Lifecycle requires addObserver on the main thread, so this must run there.
      ProcessLifecycleOwner.get().lifecycle.addObserver(this.appStateListener);
   }
}
