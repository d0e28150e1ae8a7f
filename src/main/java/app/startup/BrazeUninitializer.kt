/*
 * Turns the Braze SDK off, and skips the call when it is already disabled.
 */
package app.startup

import com.main.mirobex.MainApplication

class BrazeUninitializer(
    private val application: MainApplication,
) {
    fun disableBraze() {
        if (!com.braze.Braze.isDisabled) {
            com.braze.Braze.disableSdk(application.applicationContext)
        }
    }
}
