/*
 * Starts or stops marketing-related SDKs to follow marketing consent. initialize launches an
 * application-scope coroutine that collects the consent flow and hands each status to
 * onStatusUpdate. On Granted it initializes the button merchant, Firebase and Braze. On Denied or
 * Unknown it clears or disables those same three. Every emission acts again, so these initializers
 * and uninitializers can run many times in one session.
 */
package app.startup

import android.content.Context
import consent.ConsentRepository
import consent.ConsentState
import consent.ConsentState2 as ConsentStatus
import consent.ConsentType
import app.coroutines.applicationScope
import com.main.mirobex.MiroBexApplication.ApplicationInitializer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class MarketingConsentInitializer(
    private val context: Context,
    private val firebaseInitializer: FirebaseInitializer,
    private val uninitializeFirebase: FirebaseUninitializer,
    private val brazeInitializer: BrazeInitializer,
    private val uninitializeBraze: BrazeUninitializer,
    private val consentRepository: ConsentRepository,
    private val buttonMerchantInitializer: ButtonAppIdInitializer,
    private val uninitializeButtonMerchant: ButtonMerchantUninitializer,
) : ApplicationInitializer {
    override fun initialize(context: Context) {
        context.applicationScope.launch {
            consentRepository.observeState(ConsentType.Marketing)
                .onEach { onStatusUpdate(it) }
                .collect()
        }
    }

    private fun onStatusUpdate(status: ConsentStatus) {
        // Only the state field is checked. Unknown is handled like Denied, so nothing starts
        // before an explicit grant, and any other state does nothing.
        when (status.state) {
            ConsentState.Granted -> {
                buttonMerchantInitializer.initialize(context)
                firebaseInitializer.initialize(context)
                brazeInitializer.initialize(context)
            }

            ConsentState.Denied,
            ConsentState.Unknown,
            -> {
                uninitializeButtonMerchant.clearButtons()
                uninitializeFirebase.disableFirebase()
                uninitializeBraze.disableBraze()
            }

            else -> Unit
        }
    }
}
