/*
 * Startup step that registers ActivityNameTracker and then LifecycleObserverRegistrar as activity
 * lifecycle callbacks on the application.
 */
package app.startup

import android.app.Application
import android.content.Context
import app.lifecycle.LifecycleObserverRegistrar
import app.startup2.ActivityNameTracker
import com.main.mirobex.MiroBexApplication.ApplicationInitializer

class ActivityCallbacksInitializer(application: Application) : ApplicationInitializer {
   private final val application: Application

   init {
      this.application = application;
   }

   /**
    * Each call registers fresh instances, so running it twice leaves both pairs registered and
    * every activity event is seen twice.
    */
   public override fun initialize(context: Context) {
      this.application.registerActivityLifecycleCallbacks(ActivityNameTracker());
      this.application.registerActivityLifecycleCallbacks(LifecycleObserverRegistrar());
   }
}
