/*
 * Startup step that reads the button_app_id string resource and passes it to the AuthClient
 * injected as buttonManager; the resource is read again on every call.
 */
package app.startup

import android.content.Context
import app.payment.auth.AuthClient
import com.main.mirobex.MiroBexApplication.ApplicationInitializer
import com.main.mirobex.R

class ButtonAppIdInitializer(buttonManager: AuthClient) : ApplicationInitializer {
   private final val buttonManager: AuthClient

   init {
      this.buttonManager = buttonManager;
   }

   public override fun initialize(context: Context) {
      val appId: String = context.getString(R.string.button_app_id);
      this.buttonManager.setAppId(appId);
   }
}
