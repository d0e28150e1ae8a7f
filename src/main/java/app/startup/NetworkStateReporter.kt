/*
 * Startup step that watches network capabilities for the life of the process and logs each change
 * as a debug event. It builds NetworkCapabilitiesLiveData from the system ConnectivityManager and
 * keeps it in a field. It observes that data with the process lifecycle owner, and turns each
 * NetworkState into a flat string map.
 */
package app.startup

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.ProcessLifecycleOwner
import app.logging2.Logger2
import com.main.mirobex.MiroBexApplication.ApplicationInitializer
import com.main.mirobex.data.util.NetworkCapabilitiesLiveData
import com.main.mirobex.data.util.NetworkState

class NetworkStateReporter : ApplicationInitializer {
   private final var networkCapabilities: NetworkCapabilitiesLiveData? = null

   public override fun initialize(context: Context) {
      // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
      val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager;
      val data = NetworkCapabilitiesLiveData(context, connectivityManager);
      this.networkCapabilities = data;
      // Tied to the process lifecycle, so updates arrive while any activity is started; LiveData
      // also requires observe on the main thread.
      data.observe(ProcessLifecycleOwner.get()) { state ->
         Logger2.debug("connectivity", "connection state changed", buildEvent(state!!));
      }
   }

   /**
    * Connected with hasInternet true gives event_type, connected=true, internet=true, and
    * transport as the transports joined with ", "; any other state gives only event_type and
    * connected=false.
    */
   private fun buildEvent(state: NetworkState): Map<String, String> {
      val event = mutableMapOf("event_type" to "network_reachability_changed");
      if (state is NetworkState.Connected) {
         event.put("connected", "true");
         event.put("internet", state.hasInternet.toString());
         event.put("transport", state.transports.joinToString());
      } else {
         event.put("connected", "false");
      }

      return event;
   }
}
