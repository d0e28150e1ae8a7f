/*
 * Startup step that calls ServiceHub.initialize(); the context argument goes unused.
 */
package app.startup

import android.content.Context
import app.services.ServiceHub
import com.main.mirobex.MiroBexApplication.ApplicationInitializer

class ServiceInitializer : ApplicationInitializer {
   public override fun initialize(context: Context) {
      ServiceHub.initialize();
   }
}
