/*
 * Sends every error reaching RxJava's global handler to Logger2.logThrowable, replacing any
 * handler set before.
 */
package app.startup

import android.content.Context
import app.logging2.Logger2
import com.main.mirobex.MiroBexApplication.ApplicationInitializer
import io.reactivex.plugins.RxJavaPlugins

class RxErrorInitializer : ApplicationInitializer {
   public override fun initialize(context: Context) {
      val onError: (Throwable) -> Unit = { Logger2.logThrowable(it) };
      RxJavaPlugins.setErrorHandler(onError);
   }
}
