/*
 * Clears the button manager. It is called when marketing consent is denied or unknown.
 */
package app.startup

import app.buttonmerchant.ButtonManager

class ButtonMerchantUninitializer(
    private val buttonManager: ButtonManager,
) {
    fun clearButtons() {
        buttonManager.clear()
    }
}
