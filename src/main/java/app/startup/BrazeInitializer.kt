/*
 * Startup step for Braze: it registers Braze's activity lifecycle listener on the application at
 * most once per process, then enables the SDK only if it is currently disabled. The listener is
 * kept in the companion so that repeated calls, even from other instances, skip the registration.
 */
package app.startup

import android.app.Application
import android.content.Context
import app.logging2.Logger2
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.main.mirobex.MiroBexApplication.ApplicationInitializer

class BrazeInitializer(application: Application) : ApplicationInitializer {
   private final val application: Application

   init {
      this.application = application;
   }

   public override fun initialize(context: Context) {
      // The lifecycle listener is registered only once per process.
      if (brazeListener == null) {
         Logger2.info("BrazeInitializer", "Initialize Braze inapp message manager");
         val listener = BrazeActivityLifecycleCallbackListener();
         this.application.registerActivityLifecycleCallbacks(listener);
         brazeListener = listener;
      }
      // isDisabled false means the SDK is already on, so the method returns early; only a disabled
      // SDK reaches enableSdk.
      if (!Braze.isDisabled) {
         Logger2.info("BrazeInitializer", "BrazeInitializer is already initialized");
         return;
      }
      Logger2.info("BrazeInitializer", "Initializing");
      // The application context is passed, not the given context, so no activity is held by the
      // SDK.
      Braze.enableSdk(context.applicationContext);
   }

   public companion object {
      /**
       * Shared by all instances; non-null once the first initialize call has run.
       */
      private var brazeListener: BrazeActivityLifecycleCallbackListener? = null
   }
}
