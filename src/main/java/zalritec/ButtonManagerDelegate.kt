/*
 * Supplies the attribution token through ButtonTokenProvider by forwarding each request to the
 * wrapped AuthClient's getToken.
 */
package zalritec

import app.payment.auth.AuthClient
import app.payment.auth.ButtonTokenProvider

class ButtonManagerDelegate(private val buttonManager: AuthClient) : ButtonTokenProvider {

    override fun attributionToken(): String? {
        return buttonManager.getToken()
    }

}
