/*
 * Whether Firebase tracking is on, seeded once from shared preferences with a default of false;
 * assigning isInitialized changes only this object's field.
 */
package app.startup

import android.content.SharedPreferences

class FirebaseInitializationState(sharedPrefs: SharedPreferences) {
   public final var isInitialized: Boolean

   init {
      this.isInitialized = sharedPrefs.getBoolean(INITIALIZED_KEY, false);
   }

   companion object {
      private const val INITIALIZED_KEY = "com.main.mirobex.data.initialize.FirebaseInitializationState.initialized"
   }
}
